package com.telbetix.interpreter.assignments;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.transformer.XmlElements;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Reads the init XML of the provider connection (see stubs/provider/README.md).
 */
public final class InitVariablesAssigmentExecutor {

	private InitVariablesAssigmentExecutor() {
	}

	/** The Item Key/Value pairs under the tags of that name. */
	public static Map<String, String> readMapFromTag(String xml, String tag) {
		// Items of every matching tag share one map in document order. A repeated Key takes its
		// last Value and keeps its first position.
		Map<String, String> map = new LinkedHashMap<>();
		for (Element e : XmlElements.children(XmlElements.parse(xml), tag)) {
			for (Element item : XmlElements.children(e, "Item")) {
				// DOM getAttribute gives "" for a missing attribute, so an Item without Key or
				// Value is stored under or with "".
				map.put(item.getAttribute("Key"), item.getAttribute("Value"));
			}
		}
		return map;
	}

	/** Puts the variables of the init XML in the context. */
	public static void executeAssigment(String xml, VariableContext context) {
		for (Element e : XmlElements.children(XmlElements.parse(xml), "Variables")) {
			for (Element var : XmlElements.children(e, "Var")) {
				// Vars are put in document order. A missing Name or Value reaches the context as
				// "".
				context.put(var.getAttribute("Name"), var.getAttribute("Value"));
			}
		}
	}
}
