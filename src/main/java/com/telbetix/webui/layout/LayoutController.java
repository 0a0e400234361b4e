/*
 * Builds CSS class strings, inline styles and container ids for rendering a tree of layout nodes.
 * It also provides flags that summarize the severity of the field messages found under a node.
 * Section border classes come from the node's title flag and its semicolon-separated border
 * positions, or failing those, from its place among its siblings. Styles and container classes
 * change when the component positions content absolutely, which is checked through InpExuUtil. The
 * error, warning and info flags exclude each other by priority, so at most one of them is true for
 * a given node.
 */
package com.telbetix.webui.layout;

import com.telbetix.util.InpExuUtil;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * Supporto al disegno del layout
 */
@RequestScoped
@Named
public class LayoutController {

	/**
	 * stili predefiniti che applicano alcuni dei border di una sezione
	 */
	public static final String TOP = "inpTopBorder";
	public static final String BOTTOM = "inpBottomBorder";
	public static final String LEFT = "inpLeftBorder";
	public static final String RIGHT = "inpRightBorder";
	public static final String NONE = "inpNoBorder";
	public static final String COMPLETE = "inpCompleteBorder";

	/**
	 * The trailing space keeps the flex class that follows it a separate CSS class.
	 */
	private static final String WRAPPER = "wrapper ";

	@Inject
	private InpExuUtil inpExuUtil;

	/**
	 * Get the CSS classes to be used for this nodeLayout
	 */
	public String getLayoutCssClass(NodeLayout<InputFieldGroup> node, boolean debug) {
		StringBuilder cssClass = new StringBuilder();
		// Border classes apply only to titled sections; an untitled node gets at most the debug
		// class and its attribute class.
		if (null != node && node.hasTxt()) {
			cssClass.append("inpTitledSection");
			String borderPos = node.getBorderPosition();
			if (borderPos != null) {
				// Tokens are matched exactly as split and case-sensitively. For example,
				// "TOP;;LEFT;TOP;foo" drops the blank token and the repeated TOP, maps foo to an
				// empty string and filters it out, which yields "inpTopBorder inpLeftBorder".
				String classes = (Arrays.asList(borderPos.split(";"))).stream()
						.filter(s -> !s.trim().isEmpty())
						.distinct()
						.map(s -> {
							switch (s) {
								case "TOP":
									return TOP;
								case "BOTTOM":
									return BOTTOM;
								case "LEFT":
									return LEFT;
								case "RIGHT":
									return RIGHT;
								case "NONE":
									return NONE;
								case "COMPLETE":
									return COMPLETE;
								default:
									return "";
							}
						})
						.filter(s -> !s.isEmpty())
						.collect(Collectors.joining(" "));
				// If no token is recognized, classes is empty and only a single space is appended.
				cssClass.append(" ").append(classes);
			} else if (node.getParent() != null && !isFirstChild(node, false)) {
				// With no explicit positions, a node that is not its parent's first child gets one
				// separating border. It goes on the left when its siblings lie side by side and on
				// top when they are stacked.
				cssClass.append(" ");
				if (node.getParent().isHorizontal()) {
					cssClass.append(LEFT);
				} else {
					cssClass.append(TOP);
				}
			}

		}
		if (debug) {
			cssClass.append(" inp-debug-border ");
		}
		if (node != null) {
			// The "Class" attribute is appended whether or not the node has a title.
			String classAttribute = node.getAttributes().get("Class");
			if (null != classAttribute && !classAttribute.isEmpty()) {
				cssClass.append(" ").append(classAttribute).append(" ");
			}
		}
		return cssClass.toString();
	}

	public boolean isManageFieldsInSection(NodeLayout<InputFieldGroup> node, BasicTelbetixUIComponent comp) {
		// True only when the node holds content and the component uses absolute positioning.
		return node.getContent() != null && InpExuUtil.isContentPositioningAbsolute(comp);
	}

	public String getLayoutStyle(NodeLayout<InputFieldGroup> node, BasicTelbetixUIComponent comp) {
		StringBuilder style = new StringBuilder();

		boolean absolute = InpExuUtil.isContentPositioningAbsolute(comp);
		if (absolute) {
			style.append("padding: 0px 0px; margin: 0px 0px;");
		}
		// The first child of a root node returns here with at most the padding reset, so it never
		// receives position style or overflow.
		if (isFirstChild(node)) {
			return style.toString();
		} else {
			// Under absolute positioning, a root node also stops before any position style is
			// added.
			if (absolute && node.getParent() == null) {
				return style.toString();
			}
		}
		if (node != null) {
			// The position style comes from the injected InpExuUtil instance, while the
			// positioning check above calls its static method.
			style.append(inpExuUtil.getPositionStyle(comp, node));
		}
		style.append(" overflow:auto;");
		return style.toString();
	}

	/**
	 * Counts only the first child of a root node, because the parent itself must have no parent.
	 */
	private static boolean isFirstChild(NodeLayout<InputFieldGroup> l) {
		return isFirstChild(l, true);
	}

	/**
	 * A null node and a root node are never first children. When checkParent is false, only
	 * sibling order matters, and the match uses equals on the parent's first child.
	 */
	private static boolean isFirstChild(NodeLayout<InputFieldGroup> l, boolean checkParent) {
		if (l == null) {
			return false;
		}
		NodeLayout<InputFieldGroup> parent = l.getParent();
		if (parent == null) {
			return false;
		}
		if (checkParent) {
			return parent.getParent() == null && parent.getChildren().get(0).equals(l);
		} else {
			return parent.getChildren().get(0).equals(l);
		}
	}

	public String getContainerId(NodeLayout<Serializable> node, BasicTelbetixUIComponent comp) {
		// Only a node with children under absolute positioning gets the fixed id; every other case
		// gets an empty id.
		if (null != node && node.getHasChildren() && InpExuUtil.isContentPositioningAbsolute(comp)) {
			return "sez-absolute-pos";
		}
		return "";
	}

	/**
	 * classi CSS da aggiungere sul container se esistono componenti all'interno
	 *
	 * @param node
	 * @param comp usato per verificare se il posizionamento e' assoluto
	 * @return
	 */
	public String getContainerCssClass(NodeLayout<Serializable> node, BasicTelbetixUIComponent comp) {
		// For example, a horizontal node with children under absolute positioning yields "wrapper
		// flex-rows inp-form-absolute-pos". A null node or a node without children yields
		// "lastContainer".
		if (null != node && node.getHasChildren()) {
			String suffix = "";

			if (InpExuUtil.isContentPositioningAbsolute(comp)) {
				suffix = " inp-form-absolute-pos";
			}
			if (node.isHorizontal()) {
				return WRAPPER + "flex-rows" + suffix;
			}
			return WRAPPER + "flex-cols" + suffix;
		}
		return "lastContainer";
	}

	public boolean checkLayoutErrors(NodeLayout<InputFieldGroup> layout) {
		List<TelbeTixMessage> messages = getMessages(layout);
		if (messages.isEmpty()) {
			return false;
		}
		// One error message anywhere under the node is enough to set the flag.
		return messages.stream().anyMatch(m -> m.isError());
	}

	public boolean checkLayoutWarnings(NodeLayout<InputFieldGroup> layout) {
		List<TelbeTixMessage> messages = getMessages(layout);
		if (messages.isEmpty()) {
			return false;
		}
		// Warnings count only when there is no error, which keeps this flag false whenever
		// checkLayoutErrors is true.
		if (messages.stream().noneMatch(m -> m.isError())) {
			return messages.stream().anyMatch(m -> m.isWarn());
		}
		return false;
	}

	public boolean checkLayoutInfos(NodeLayout<InputFieldGroup> layout) {
		List<TelbeTixMessage> messages = getMessages(layout);
		if (messages.isEmpty()) {
			return false;
		}
		if (messages.stream().noneMatch(m -> m.isError() || m.isWarn())) {
			return messages.stream().anyMatch(m -> m.isInfo());
		}
		return false;
	}

	/**
	 * Collects messages recursively. A leaf contributes the messages of its visible fields,
	 * skipping fields that have none, while an inner node contributes only its children's
	 * messages. As a result, content attached to a node that has children is ignored, and a leaf
	 * without content adds nothing.
	 */
	private static List<TelbeTixMessage> getMessages(NodeLayout<InputFieldGroup> layout) {
		List<TelbeTixMessage> messages = new ArrayList<>();
		if (layout.getChildren().isEmpty()) {
			if (null != layout.getContent()) {
				messages.addAll(layout.getContent().getVisibleFields().stream()
						.filter(f -> f.getMessage() != null)
						.map(InputField::getMessage)
						.collect(Collectors.toList()));
			}
		} else {
			layout.getChildren().stream().forEach(child -> messages.addAll(getMessages(child)));
		}
		return messages;
	}

}
