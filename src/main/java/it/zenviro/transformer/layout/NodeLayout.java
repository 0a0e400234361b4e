package it.zenviro.transformer.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A node of a layout: what it holds (a section, a group of fields), its child nodes and how they
 * are laid out (horizontally or not, in columns, with a dimension, a title, borders).
 */
public class NodeLayout<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private T content;

	/**
	 * Null for a root, and for any node never passed to add.
	 */
	private NodeLayout<T> parent;

	private final List<NodeLayout<T>> children = new ArrayList<>();

	private final Map<String, String> attributes = new LinkedHashMap<>();

	public NodeLayout(T content) {
		this.content = content;
	}

	/** A node of the element's layout attributes (Horizontal, Columns, Dim, Txt, Border, Class, ...). */
	public static <T> NodeLayout<T> fromXml(Element e, T content) {
		// Every attribute is copied as a string. No child elements are read; callers attach them
		// with add.
		NodeLayout<T> node = new NodeLayout<>(content);
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			node.attributes.put(a.getName(), a.getValue());
		}
		return node;
	}

	public void add(NodeLayout<T> child) {
		// Sets the back link as the child is added, so getParent answers for every node added
		// here.
		child.parent = this;
		children.add(child);
	}

	public T getContent() {
		return content;
	}

	public List<NodeLayout<T>> getChildren() {
		return children;
	}

	public NodeLayout<T> getParent() {
		return parent;
	}

	public boolean getHasChildren() {
		return !children.isEmpty();
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	private boolean flag(String name) {
		String value = attributes.get(name);
		// Only "yes" or "true", in any case, count; an absent or other value is false.
		return "yes".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
	}

	public boolean isHorizontal() {
		return flag("Horizontal");
	}

	public boolean isLabelInWatermark() {
		return flag("LabelInWatermark");
	}

	public boolean isLabelOnRight() {
		return flag("LabelOnRight");
	}

	/** The number of columns; 0 when not set. */
	public int getColumns() {
		// Surrounding spaces are ignored: " 3 " gives 3, while "-1", "3.5" or an absent value give
		// 0.
		String value = attributes.getOrDefault("Columns", "").trim();
		return value.matches("\\d+") ? Integer.parseInt(value) : 0;
	}

	/** The dimension: "50%", "200" (pixels); a leading "-" counts from the other end. */
	public String getDim() {
		return attributes.getOrDefault("Dim", "");
	}

	/** Whether the node has a title. */
	public boolean hasTxt() {
		// An empty Txt counts as no title.
		return !attributes.getOrDefault("Txt", "").isEmpty();
	}

	public String getTxt() {
		return attributes.getOrDefault("Txt", "");
	}

	/** The sides with a border, separated by ";": TOP, BOTTOM, LEFT, RIGHT, NONE, COMPLETE. */
	public String getBorderPosition() {
		return attributes.getOrDefault("Border", "");
	}
}
