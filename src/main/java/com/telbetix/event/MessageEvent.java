package com.telbetix.event;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

/**
 * A message to show, and the component it is about (null when none).
 */
public class MessageEvent {

	/**
	 * Null until set.
	 */
	private TelbeTixMessage telbetixMessage;

	/**
	 * Null when the message is about no component, so handlers must allow for that.
	 */
	private TelbetixUIComponent component;

	public TelbeTixMessage getTelbetixMessage() {
		return telbetixMessage;
	}

	public void setTelbetixMessage(TelbeTixMessage telbetixMessage) {
		this.telbetixMessage = telbetixMessage;
	}

	public TelbetixUIComponent getComponent() {
		return component;
	}

	public void setComponent(TelbetixUIComponent component) {
		this.component = component;
	}
}
