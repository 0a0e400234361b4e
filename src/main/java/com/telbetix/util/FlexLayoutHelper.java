/*
 * Turns a layout node's dimension into inline flex CSS, one helper per request. getCalculatedDim
 * normalises the raw dimension, getNodeStyle picks flex, max-size and overflow rules from the
 * parent's orientation and the session's mobile flag, and then appends background-image rules
 * taken from the first component of a section node.
 */
package com.telbetix.util;

import com.telbetix.user.SessionManager;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.scheda.Section;
import it.zenviro.transformer.layout.NodeLayout;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

@RequestScoped
@Named
public class FlexLayoutHelper implements Serializable {

	@Inject
	private SessionManager sessionManager;
	private static final long serialVersionUID = 1L;
	private static final String PX = "px";

	/**
	 * Trims, removes every minus sign and adds px unless the value ends with %, e.g. " -30 " gives
	 * "30px" and "50%" stays "50%"; a null node gives "".
	 */
	public String getCalculatedDim(NodeLayout<?> nodeLayout) {
		String d = "";
		if (null != nodeLayout) {
			d = nodeLayout.getDim();
			if (d != null && !d.isEmpty()) {
				d = d.trim().replace("-", "");
				if (!d.endsWith("%")) {
					d += PX;
				}
			}
		}
		return d;
	}

	public String getNodeStyle(NodeLayout<?> nodeLayout, boolean isCompatibilityCss) {
		String style = "";

		String calculatedDim = getCalculatedDim(nodeLayout);
		// A non-empty dimension implies a non-null node, so getParent below is reached only with a
		// node.
		if (!calculatedDim.isEmpty()) {
			String commonStyle = "-webkit-flex: 0 0 ".concat(calculatedDim).concat("; -ms-flex: 0 0 ").concat(calculatedDim).concat("; flex: 0 0 ").concat(calculatedDim);
			// A horizontal parent caps the width; a vertical parent with a pixel size caps the
			// height and hides vertical overflow at zero size; a vertical parent with a percentage
			// gets bare flex only in compatibility mode off mobile, otherwise no size style.
			if (nodeLayout.getParent().isHorizontal()) {
				style = commonStyle + "; max-width: " + calculatedDim;
			} else if (calculatedDim.endsWith(PX)) {
				style = commonStyle + "; max-height: " + calculatedDim + "; overflow-y: ";
				if (isHidden(nodeLayout))
					style += "hidden";
				else
					style += "visible";
				style += "; overflow-x: hidden";
			} else if (isCompatibilityCss && !sessionManager.isMobile()) {
				style = commonStyle;
			}
			
			// On mobile, a zero-width child of a horizontal row also loses its padding.
			if(sessionManager.isMobile()  && nodeLayout.getParent().isHorizontal() && ("0%".equals(calculatedDim) || "0px".equals(calculatedDim))) {
				style += ";padding: 0";
			}
			
		}
		// Background rules start with "; ", so a node with only a background yields a style
		// beginning with a semicolon; a non-empty result always ends with ";".
		style = style.trim() + getBackgroundImageCSSAttribute(nodeLayout);

		return style.isEmpty() ? "" : style + ";";
	}

	/**
	 * Only the first component of a Section content is read; other content types give an empty
	 * string.
	 */
	private String getBackgroundImageCSSAttribute(NodeLayout<?> nodeLayout) {
		String backgroundImageCSSAttribute = "";
		String imageRepeatCSSAttribute = "";
		String imageCenterCSSAttribute = "";
		String imageSizeCSSAttribute = "";
		String imageTopCSSAttribute = "";
		String imageLeftCSSAttribute = "";
		if (null != nodeLayout && null != nodeLayout.getContent() )  {
			if(nodeLayout.getContent() instanceof Section) {
				Section sec = (Section) nodeLayout.getContent();
				TelbetixUIComponent component = null;
				if (null != sec && sec.getHasComponents()) {
					component = sec.getComponents().get(0);
					if (null != component) {
						String backgroundImage = getBackgroundImageURL(component.getBackgroundURL());
						if (null != backgroundImage && !"".equals(backgroundImage)) {
							backgroundImageCSSAttribute = "; background-image: url('" + backgroundImage + "') ";
							String imageRepeat = component.getImageRepeat();
							if (null != imageRepeat && !"".equals(imageRepeat)) {
								// Only the exact value No sets no-repeat; any other value leaves
								// the browser default.
								if ("No".equals(imageRepeat)) {
									imageRepeatCSSAttribute = "; background-repeat: no-repeat ";
								}
							}

							String imageCenter = component.getImageCenter();
							if (null != imageCenter && !"".equals(imageCenter)) {
								// Likewise only the exact value Yes centres the image.
								if ("Yes".equals(imageCenter)) {
									imageCenterCSSAttribute = "; background-position: center ";
								}
							}

							String imageSize = component.getImageSize();
							if (null != imageSize && !"".equals(imageSize)) {
								imageSizeCSSAttribute = "; background-size: " + imageSize;
							}

							String imageTop = component.getImageTop();
							if (null != imageTop && !"".equals(imageTop)) {
								// imageTop is written to position-y and imageLeft to position-x.
								imageTopCSSAttribute = "; background-position-y: " + imageTop;
							}

							String imageLeft = component.getImageLeft();
							if (null != imageLeft && !"".equals(imageLeft)) {
								imageLeftCSSAttribute = "; background-position-x: " + imageLeft;
							}

						}
					}
				}
			}
			
		}
				
		return backgroundImageCSSAttribute + imageRepeatCSSAttribute + imageCenterCSSAttribute + imageSizeCSSAttribute + imageTopCSSAttribute + imageLeftCSSAttribute;
	}

	private String getBackgroundImageURL(String telbetixCanonicalForm) {
		String imgURL = "";
		if (null != telbetixCanonicalForm && !"".equals(telbetixCanonicalForm)) {
			// The seven-character J1;URL; prefix marks a direct URL, used as it stands once the
			// prefix is cut; any other value is resolved as a resource of the telbetixImages
			// library.
			if (telbetixCanonicalForm.startsWith("J1;URL;")) {
				imgURL = telbetixCanonicalForm.substring(7);
			} else {
				imgURL = FacesContext.getCurrentInstance().getApplication().getResourceHandler().createResource(telbetixCanonicalForm, "telbetixImages").getRequestPath();
			}

		}
		return imgURL;

	}

	public boolean isHidden(NodeLayout<?> nodeLayout) {
		String calculatedDim = getCalculatedDim(nodeLayout);
		// Zero in px, percent or bare form marks the node as hidden.
		return calculatedDim.equals("0" + PX) || calculatedDim.equals("0%") || calculatedDim.equals("0");
	}

	public boolean isNegative(NodeLayout<?> nodeLayout) {
		// Reads the raw dimension, before getCalculatedDim removes the minus sign.
		return null != nodeLayout && null != nodeLayout.getDim() ? nodeLayout.getDim().startsWith("-") : false;
	}

}
