package com.telbetix.comp.message;

import com.telbetix.data.ComponentManager;
import com.telbetix.gui.UdpateComponentMessages;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

// Controller used by the view in order to manage component messages
// and their displaying on the message panel
@Model
public class ComponentMessageController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@UdpateComponentMessages
	private Event<IdentifiableComponent> updateMessagesEvent;

	@Inject
	private ComponentManager componentManager;

	/**
	 * With no message list, nothing is removed and no update event is fired.
	 */
	public void removeMessage(TelbetixUIComponent comp, TelbeTixMessage msg) {
		if (comp.getCompMessages() != null) {
			comp.getCompMessages().remove(msg);
			updateMessagesEvent.fire(comp);
		}
	}

	/**
	 * Remove the first TS message of the component identified by the key
	 * request parameter
	 */
	public void removeFirstTSMessage() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		String key = parameters.get("key");
		if (key == null || key.trim().isEmpty()) {
			return;
		}

		// Cast assumes every component registered under a key is a BasicTelbetixUIComponent; anything
		// else throws ClassCastException.
		BasicTelbetixUIComponent comp = (BasicTelbetixUIComponent) componentManager.getIdentifiableComponentByKey(key);
		if (comp != null) {
			List<TelbeTixMessage> tsMessages = comp.getCompTSMessages();
			if (tsMessages != null && !tsMessages.isEmpty()) {
				// Removes from the full message list, not only the TS list, so the panel refreshes
				// from the same source it renders.
				comp.getCompMessages().remove(tsMessages.get(0));
				updateMessagesEvent.fire(comp);
			}
		}
	}
}
