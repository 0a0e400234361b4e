/*
 * Session bean that keeps two message lists, newest first, plus the component and the message set
 * for the message dialog. Its state lives as long as the user's session, so the lists grow with
 * every add until something else clears them.
 */
package com.telbetix.webui.notifications;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

/**
 * The messages of the session (the notifications, and the debug ones apart), and the message the
 * message dialog (msgDlg) shows with its component.
 */
@Named
@SessionScoped
public class TelbetixMessagesNotificationController implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<TelbeTixMessage> messages = new ArrayList<>();

	private final List<TelbeTixMessage> debugMessages = new ArrayList<>();

	private TelbetixUIComponent comp;

	private TelbeTixMessage telbeTixMessage;

	public void addMessage(TelbeTixMessage message) {
		// Inserting at index 0 keeps the newest message first; each add shifts the entries already
		// held.
		messages.add(0, message);
	}

	public void addDebugMessage(TelbeTixMessage message) {
		debugMessages.add(0, message);
	}

	public List<TelbeTixMessage> getMessages() {
		// The live list is returned, not a copy, so a caller that changes it changes the session's
		// messages.
		return messages;
	}

	public List<TelbeTixMessage> getDebugMessages() {
		return debugMessages;
	}

	public TelbetixUIComponent getComp() {
		return comp;
	}

	public void setComp(TelbetixUIComponent comp) {
		this.comp = comp;
	}

	public TelbeTixMessage getTelbeTixMessage() {
		return telbeTixMessage;
	}

	public void setTelbeTixMessage(TelbeTixMessage telbeTixMessage) {
		this.telbeTixMessage = telbeTixMessage;
	}

	/** Opens the message dialog on the message. */
	public void showMsgDlg() {
		// The form is re-rendered in the same response that runs the script opening the msgDlg
		// widget, so the dialog shows the values set through setComp and setTelbeTixMessage.
		RequestContext.getCurrentInstance().update("msgDlgForm");
		RequestContext.getCurrentInstance().execute("PF('msgDlg').show()");
	}
}
