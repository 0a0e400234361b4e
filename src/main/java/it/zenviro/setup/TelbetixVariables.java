/*
 * Sorts an answer's Var elements into five lists by their Scope attribute, keeping each one as a
 * NAME(value) string in document order. fromXml is the only code here that fills the lists, and
 * the getters return the live lists themselves.
 */
package it.zenviro.setup;

import it.zenviro.transformer.XmlElements;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The variable assignments an answer carries, "NAME(value)" each, by scope: COM (component), LOO
 * (session), SCH (screen), SEC (section), SSC (sub-screen).
 */
public class TelbetixVariables implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> comExpressions = new ArrayList<>();

	private final List<String> looExpressions = new ArrayList<>();

	private final List<String> schExpressions = new ArrayList<>();

	private final List<String> secExpressions = new ArrayList<>();

	private final List<String> sscExpressions = new ArrayList<>();

	/** The Var elements under the Variables children of an answer's root. */
	public static TelbetixVariables fromXml(Element root) {
		TelbetixVariables variables = new TelbetixVariables();
		for (Element vars : XmlElements.children(root, "Variables")) {
			for (Element e : XmlElements.children(vars, "Var")) {
				// Name and Value are read as given, and DOM returns an empty string for a missing
				// attribute, so <Var Name="X"/> becomes "X()".
				String expression = e.getAttribute("Name") + "(" + e.getAttribute("Value") + ")";
				// Any Scope other than COM, SCH, SEC or SSC, including LOO, an absent Scope or a
				// different case such as "com", goes to the LOO list.
				switch (e.getAttribute("Scope")) {
					case "COM":
						variables.comExpressions.add(expression);
						break;
					case "SCH":
						variables.schExpressions.add(expression);
						break;
					case "SEC":
						variables.secExpressions.add(expression);
						break;
					case "SSC":
						variables.sscExpressions.add(expression);
						break;
					default:
						variables.looExpressions.add(expression);
				}
			}
		}
		return variables;
	}

	public List<String> getComExpressions() {
		return comExpressions;
	}

	public List<String> getLooExpressions() {
		return looExpressions;
	}

	public List<String> getSchExpressions() {
		return schExpressions;
	}

	public List<String> getSecExpressions() {
		return secExpressions;
	}

	public List<String> getSscExpressions() {
		return sscExpressions;
	}
}
