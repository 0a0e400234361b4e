package com.telbetix.webui.execution;

import com.telbetix.event.ConfirmOperationEvent;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * The events by which the run of a FUN goes on after the user answered its graphic setup.
 */
@RequestScoped
public class ExecutionContext {

	@Inject
	private Event<ConfirmOperationEvent> confirmEvent;

	/** Fired when the user confirmed a FUN of a component. */
	public Event<ConfirmOperationEvent> getConfirmEvent() {
		// Observers resume the FUN that preExecuteFun held back.
		return confirmEvent;
	}
}
