package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.setup.TelbetixVariables;

import java.util.Date;

/**
 * Assignments that a component ran, for the variables' log.
 */
public class TelbetixVariablesEvent {

	private final TelbetixUIComponent source;

	private final TelbetixUIComponent dest;

	private final TelbetixVariables telbetixVariables;

	/**
	 * Set when the event is constructed, not when its assignments ran.
	 */
	private final Date createdAt = new Date();

	public TelbetixVariablesEvent(TelbetixUIComponent source, TelbetixUIComponent dest, TelbetixVariables telbetixVariables) {
		this.source = source;
		this.dest = dest;
		this.telbetixVariables = telbetixVariables;
	}

	/** The key of the component the assignments ran on. */
	public String getKey() {
		// A null dest throws here.
		return dest.getKey();
	}

	/**
	 * True only when all five expression lists are empty; any single assignment makes the event
	 * non-empty.
	 */
	public boolean isEmpty() {
		return telbetixVariables.getComExpressions().isEmpty() && telbetixVariables.getLooExpressions().isEmpty()
				&& telbetixVariables.getSchExpressions().isEmpty() && telbetixVariables.getSecExpressions().isEmpty()
				&& telbetixVariables.getSscExpressions().isEmpty();
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	/** The component whose answer carried the assignments. */
	public TelbetixUIComponent getSource() {
		return source;
	}

	public TelbetixUIComponent getDest() {
		return dest;
	}

	public TelbetixVariables getTelbetixVariables() {
		return telbetixVariables;
	}
}
