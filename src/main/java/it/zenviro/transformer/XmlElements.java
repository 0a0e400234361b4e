/*
 * Turns an XML answer text into its DOM root element, and lists a parent's direct child elements
 * of one name. FBKData.fromXml uses children to gather its Action elements.
 */
package it.zenviro.transformer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reading of the provider's XML answers (their shapes: stubs/provider/README.md).
 */
public final class XmlElements {

	private XmlElements() {
	}

	/** The root element of an XML text; external entities are refused. */
	public static Element parse(String xml) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			// Refusing any DOCTYPE makes the parser fail on a document that declares entities,
			// rather than resolving them.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
					.getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			// Every parse or configuration failure becomes an unchecked IllegalArgumentException
			// that keeps its cause, so callers handle no checked exceptions.
			throw new IllegalArgumentException("Not an XML answer: " + e.getMessage(), e);
		}
	}

	/** The child elements of that name, in order. */
	public static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		// Only direct children are walked, not deeper descendants. The Element test skips text and
		// comment nodes, and a parent with no match gives an empty list.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && name.equals(n.getNodeName())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
