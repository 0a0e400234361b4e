package com.telbetix.webui.execution;

import com.telbetix.event.ConfirmOperationEvent;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * What the running of a FUN needs of the request: the event that tells the component a guarded
 * FUN was confirmed.
 */
@RequestScoped
public class ExecutionContext {

	@Inject
	private Event<ConfirmOperationEvent> confirmEvent;

	public Event<ConfirmOperationEvent> getConfirmEvent() {
		return confirmEvent;
	}
}
