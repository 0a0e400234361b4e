/*
 * Turns a client request carrying a box row-actions load event into a queued
 * KupBoxActionsLoadEvent during decode. When that event is broadcast, it calls the method
 * expression stored in the rowActionsLoad attribute. As a NamingContainer, it scopes the ids of
 * its children.
 */
package com.telbetix.ketchup.comp.box;

import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.NamingContainer;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * Dedicated Box component to handle listeners for different kind of Javascript events
 *
 *
 */
@FacesComponent("KupBoxComponent")
public class KupBoxComponent extends UIComponentBase implements NamingContainer {



    private static final String FAMILY = "javax.faces.NamingContainer";


    public KupBoxComponent() {
        super();
    }

    @Override
    public void decode(FacesContext context) {
        Map<String, String> requestParameterMap = context.getExternalContext().getRequestParameterMap();
        // The event is only queued here, with the rowId request parameter, and it reaches the
        // listener later in broadcast; other requests use the standard decode.
        if (KupBoxActionsLoadEvent.getEventName().equals(requestParameterMap.get("event"))) {
            KupBoxActionsLoadEvent boxLoad = new KupBoxActionsLoadEvent(this, requestParameterMap.get("rowId"));
            queueEvent(boxLoad);
        } else {
            super.decode(context);
        }
    }

    @Override
    public String getFamily() {
        return FAMILY;
    }

    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        // Standard listeners run first, then the rowActionsLoad expression runs only for box load
        // events, with the event as its single argument.
        super.broadcast(event);

        FacesContext context = FacesContext.getCurrentInstance();
        // invoke rowActionsLoad listener
        MethodExpression rowActionsLoad = getRowActionsLoadMethod();
        if (rowActionsLoad != null && event instanceof KupBoxActionsLoadEvent) {
            rowActionsLoad.invoke(context.getELContext(), new Object[] { (KupBoxActionsLoadEvent) event });
        }
    }

    private MethodExpression getRowActionsLoadMethod() {
        // The attribute must hold a MethodExpression or be absent, since any other value makes
        // this cast throw.
        return (MethodExpression) getAttributes().get("rowActionsLoad");
    }


}
