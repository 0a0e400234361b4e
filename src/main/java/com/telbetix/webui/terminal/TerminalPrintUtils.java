package com.telbetix.webui.terminal;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Prints components, variables and XML as HTML for the developer terminal.
 */
public final class TerminalPrintUtils {

	private TerminalPrintUtils() {
	}

	/** The components of the page as nested lists: the main one with its history, the dialog's and the panel's. */
	public static String printWebupTrees(Webup webup) {
		// distinct keeps a component reached through more than one path from being printed twice.
		List<TelbetixUIComponent> all = webup.descendantsStream().distinct().collect(Collectors.toList());
		StringBuilder result = new StringBuilder(printComponentSimple(webup)).append("<ul>");
		// The roots are the components with no parent or whose parent is the page; each child is
		// then printed under its parent.
		all.stream().filter(c -> c.getParent() == null || c.getParent() == webup).forEach(c -> printTree(c, all, result));
		return result.append("</ul>").toString();
	}

	private static void printTree(TelbetixUIComponent comp, List<TelbetixUIComponent> all, StringBuilder result) {
		result.append("<li>").append(comp.getComponentType()).append(" <b>").append(escape(comp.getKey())).append("</b> ")
				.append(escape(comp.getFun()));
		// Scans every component for each one printed, so the time grows with the square of their
		// number.
		List<TelbetixUIComponent> children = all.stream().filter(c -> c.getParent() == comp).collect(Collectors.toList());
		if (!children.isEmpty()) {
			result.append("<ul>");
			children.forEach(c -> printTree(c, all, result));
			result.append("</ul>");
		}
		result.append("</li>");
	}

	/** The component's kind, key, FUN, title and its own variables. */
	public static String printComponent(TelbetixUIComponent comp) {
		return printComponentSimple(comp) + "<br/>type: " + comp.getComponentType() + "<br/>fun: " + escape(comp.getFun())
				+ "<br/>title: " + escape(comp.getTitle()) + "<br/>loaded: " + comp.isLoaded() + "<br/>variables:<br/>"
				+ printMap(comp.getVariables(), 4);
	}

	public static String printComponentSimple(TelbetixUIComponent comp) {
		// A null key prints as "null".
		return "<br/>" + comp.getClass().getSimpleName() + " :<b>" + escape(comp.getKey()) + "</b>";
	}

	/** One name = value a line, by name, indented by that many spaces. */
	public static String printMap(Map<String, String> vars, int indent) {
		// Example: indent 4 gives four non-breaking spaces before each line.
		String spaces = StringUtils.repeat("&nbsp;", indent);
		// Sorted by name; vars must not be null, and a null name makes the TreeMap throw.
		return new TreeMap<>(vars).entrySet().stream().map(e -> spaces + escape(e.getKey()) + " = " + escape(e.getValue()) + "<br/>")
				.collect(Collectors.joining());
	}

	/** The XML escaped to show as text: as it is when raw, else indented. */
	public static String xmlToPrettyHtml(String xml, boolean raw) {
		String text = xml;
		if (!raw) {
			try {
				Transformer transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				// The JDK's built-in transformer indents by this property, not by INDENT alone.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				StringWriter out = new StringWriter();
				// Trimmed because whitespace before an XML declaration makes the text fail to
				// parse.
				transformer.transform(new StreamSource(new StringReader(xml.trim())), new StreamResult(out));
				text = out.toString();
			} catch (TransformerException e) {
				// not XML: shown as it is
			}
		}
		// Escaped in both cases, so tags are shown as text rather than rendered.
		return "<pre>" + escape(text) + "</pre>";
	}

	private static String escape(String s) {
		return StringEscapeUtils.escapeHtml(s);
	}
}
