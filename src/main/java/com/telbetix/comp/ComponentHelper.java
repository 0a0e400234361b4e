/*
 * Request-scoped model bean that gives view markup the CSS class list and inline border style for
 * a component.
 */
package com.telbetix.comp;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;

import java.io.Serializable;
import java.util.Arrays;

import javax.enterprise.inject.Model;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class ComponentHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(ComponentHelper.class);

	public String getClass(BasicTelbetixUIComponent comp) {

		String clazz = "";
		// Parts are joined with single spaces in a fixed order; a null part is appended as the
		// text "null" by string concatenation.
		clazz += comp.getStyleClass();
		clazz += " " + comp.getComponentType();
		clazz += " " + comp.getNormId();
		clazz += " " + comp.getOid();
		if (comp.hasBorder()) {
			clazz += " with-border";
		}
		// The -modal-msgs marker is added only when the message list exists and has entries.
		if (comp.getCompPTMessages() != null && !comp.getCompPTMessages().isEmpty()) {
			clazz += " -modal-msgs";
		}
		if (comp.isDropOnSection()) {
			clazz += " drop-zone";
		}

		return clazz;

	}

	public String getStyle(final TelbetixUIComponent comp) {
		StringBuilder style = new StringBuilder();
		String border = comp.getBorder();
		if (border != null && !border.isEmpty()) {
			// Tokens are matched case-sensitively. An empty token between two semicolons is logged
			// as invalid.
			String[] split = border.split(";");
			// COMPLETE anywhere in the list wins and the side tokens are ignored.
			Arrays.stream(split).filter(b -> "COMPLETE".equals(b)).findAny()
					.ifPresent(b -> style.append("border: 2px solid;"));
			// For "TOP;LEFT" this produces "border-top: 2px solid;border-left: 2px solid;".
			if (style.length() == 0) {
				Arrays.stream(split).forEach(b -> {
					switch (b) {
					case "TOP":
						style.append("border-top: 2px solid;");
						break;
					case "RIGHT":
						style.append("border-right: 2px solid;");
						break;
					case "BOTTOM":
						style.append("border-bottom: 2px solid;");
						break;
					case "LEFT":
						style.append("border-left: 2px solid;");
						break;
					default:
						LOGGER.warn("Invalid border: {}", b);
						break;
					}
				});
			}

		}
		return style.toString();
	}
}
