package com.telbetix.ketchup.comp.box;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.MetaRuleset;
import javax.faces.view.facelets.TagAttribute;

/**
 * The tag of KupBoxComponent (WEB-INF/ketchup.taglib.xml): its rowActionsLoad attribute is the
 * method the component calls with the event, kept as a method expression.
 */
public class KupBoxComponentHandler extends ComponentHandler {

	private final TagAttribute rowActionsLoad;

	public KupBoxComponentHandler(ComponentConfig config) {
		super(config);
		// Required, so a tag without rowActionsLoad fails when the page is built.
		rowActionsLoad = getRequiredAttribute("rowActionsLoad");
	}

	@Override
	@SuppressWarnings("rawtypes")
	protected MetaRuleset createMetaRuleset(Class type) {
		// Left out of the default rules, so it is not also applied as a plain attribute.
		// onComponentCreated stores it as a method expression instead.
		return super.createMetaRuleset(type).ignore("rowActionsLoad");
	}

	@Override
	public void onComponentCreated(FaceletContext ctx, UIComponent c, UIComponent parent) {
		// The expression returns void and takes the event; it is evaluated only when the component
		// calls it.
		c.getAttributes().put("rowActionsLoad", rowActionsLoad.getMethodExpression(ctx, Void.class, new Class[] { KupBoxActionsLoadEvent.class }));
	}
}
