/*
 * Naming-container JSF component that turns request parameters into card-related events and
 * forwards them to method expressions set as attributes. decode looks at the "event" request
 * parameter: a match with KupCardColumnsEvent's name queues that event with obj, objs, type and
 * treeNodePath, a match with KupColumnMenuActiveEvent's name queues one with t, p and k, and any
 * other value falls back to the default decode. broadcast then runs the default listener dispatch
 * and calls the matching listener expression with the event as its only argument.
 */
package com.telbetix.ketchup.comp.tree;

import com.telbetix.ketchup.comp.card.KupCardColumnsEvent;
import com.telbetix.ketchup.comp.card.KupColumnMenuActiveEvent;

import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

@FacesComponent(createTag = false, value = "KupTreComponent")
public class KupTreComponent extends UIComponentBase implements NamingContainer {

	public KupTreComponent() {
		super();
	}

    private static final String FAMILY = "javax.faces.NamingContainer";


    @Override
    public String getFamily() {
        return FAMILY;
    }

	@Override
	public void decode(FacesContext context) {
		Map<String, String> map = context.getExternalContext().getRequestParameterMap();
        // Calling equals on the constant keeps a missing "event" parameter from throwing; it just
        // falls through to super.decode.
        if(KupCardColumnsEvent.getEventName().equals(map.get("event"))){
        	KupCardColumnsEvent kupCardColumnsEvent = new KupCardColumnsEvent(
        			this, 
        			map.get("obj"),
        			map.get("objs"),
        			map.get("type"),
        			map.get("treeNodePath")
        		);
        	queueEvent(kupCardColumnsEvent);
        } else if(KupColumnMenuActiveEvent.getEventName().equals(map.get("event"))){
        	KupColumnMenuActiveEvent kupColumnMenuActiveEvent = new KupColumnMenuActiveEvent(
        			this, 
        			map.get("t"),
        			map.get("p"),
        			map.get("k")
        		);
        	queueEvent(kupColumnMenuActiveEvent);
        } else
    		super.decode(context);
	}

	@Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // Registered FacesListeners run first, then the attribute-bound expression; if the
        // matching attribute is not set, the event reaches only those listeners.
        super.broadcast(event);
        FacesContext facesContext = FacesContext.getCurrentInstance();
        MethodExpression cardColumns = getCardColumnsMethod();
        MethodExpression cardColumnMenuActive = getCardColumnMenuActiveMethod();
        if (cardColumns != null && event instanceof KupCardColumnsEvent) {
            cardColumns.invoke(facesContext.getELContext(), new Object[]{event});
        } else if (cardColumnMenuActive != null && event instanceof KupColumnMenuActiveEvent) {
            cardColumnMenuActive.invoke(facesContext.getELContext(), new Object[]{event});
        }
    }
	
    private MethodExpression getCardColumnsMethod() {
        // The cast expects the attribute to hold a MethodExpression; an absent attribute yields
        // null, which broadcast treats as no listener.
        return (MethodExpression) getAttributes().get("cardColumnsListener");
    }

    private MethodExpression getCardColumnMenuActiveMethod() {
        return (MethodExpression) getAttributes().get("cardColumnMenuActiveListener");
    }

}
