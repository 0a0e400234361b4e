/*
 * Observes every MessageEvent and decides how its message reaches the user: a growl, a dialog, the
 * owning component's message list, or the debug list. Debug messages go straight to the
 * notification controller. Other messages are routed by their mode when one is set, and otherwise
 * by a severity derived from gravity or level. Shown messages are also timestamped and added to
 * the notification history. sendMessage builds a message from raw values and fires it as a new
 * event, which update can then observe.
 */
package com.telbetix.comp.message;

import com.telbetix.event.MessageEvent;
import com.telbetix.gui.DebugMode;
import com.telbetix.gui.UdpateComponentMessages;
import com.telbetix.gui.ViewUpdate;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.notifications.TelbetixMessagesNotificationController;

import it.zenviro.data.IdentifiableComponent;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.Date;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;

@Model
public class MessageController {

	@Inject
	private TelbetixMessagesNotificationController notificationController;
	@Inject
	private SessionManager sessionManager;
	@Inject
	private Event<MessageEvent> autoMessageEvent;
	@Inject
	@DebugMode
	private Boolean debug;

	@Inject
	@ViewUpdate
	private Event<IdentifiableComponent> viewUpdateEvent;

	@Inject
	@UdpateComponentMessages
	private Event<IdentifiableComponent> updateMessagesEvent;

	/**
	 * Gravity wins when set; any gravity other than ERROR or WARNING maps to INFO. Otherwise the
	 * level picks the band: 1 to 33 is INFO, 34 to 66 is WARN and 67 to 99 is ERROR, so a level of
	 * 50 gives WARN. A level of 0, a negative level or one above 99 gives null.
	 */
	private static FacesMessage.Severity getSeverity(TelbeTixMessage msg) {
		if (msg.getGravity() != null) {
			switch (msg.getGravity()) {
			case ERROR:
				return FacesMessage.SEVERITY_ERROR;
			case WARNING:
				return FacesMessage.SEVERITY_WARN;
			default:
				return FacesMessage.SEVERITY_INFO;
			}
		}

		int livello = msg.getLivello();

		if (livello > 0 && livello <= 33) {
			return FacesMessage.SEVERITY_INFO;
		} else if (livello > 33 && livello <= 66) {
			return FacesMessage.SEVERITY_WARN;
		} else if (livello > 66 && livello <= 99) {
			return FacesMessage.SEVERITY_ERROR;
		} else {
			return null;
		}
	}

	/**
	 * The client ID picks which message component gets the message, msg or msgFixed; the summary
	 * is empty and the detail is the message text, and then a partial update of toUpdate is
	 * requested so it appears.
	 */
	private static void displayGrowl(String clientID, FacesMessage.Severity s, TelbeTixMessage msg, String toUpdate) {
		FacesContext.getCurrentInstance().addMessage(clientID, new FacesMessage(s, "", msg.getMessage()));
		RequestContext.getCurrentInstance().update(toUpdate);
	}

	private SessionManager getSessionManager() {
		return sessionManager;
	}

	/**
	 * Respond to message event
	 */
	public void update(@Observes MessageEvent me) {
		TelbeTixMessage msg = me.getTelbetixMessage();
		//
		// Messaggio di debug
		if (msg.isDebug()) {
			notificationController.addDebugMessage(msg);
			// Debug messages skip severity and mode handling and only refresh the messages form.
			RequestContext.getCurrentInstance().update("messaggesForm");
		} else {
			String toUpdate = "messaggesForm";

			// Calcola gravita/tipo messaggio
			FacesMessage.Severity s = getSeverity(msg);

			TelbeTixMessage.Mode mode = msg.getMode();

			// Detect how the message must be absorbed:
			//
			if (mode != null) {
				// On mobile, a popup outranks every mode except HH. HH has no case in the switch
				// below, so it is only added to the notifications.
				if ((getSessionManager().isMobile() && msg.getUipopup() != null)
						&& !TelbeTixMessage.Mode.HH.equals(mode)) {
					// on mobile, a message with a popup is always shown in a dialog
					msg.setRead(false);
					showDialog(me);
				} else {
					switch (mode) {
					case PN:
						displayGrowl("msgFixed", s, msg, toUpdate);
						break;

					case TN:
						// TN goes to the fixed growl on mobile and to the ordinary growl
						// elsewhere.
						if (getSessionManager().isMobile()) {
							displayGrowl("msgFixed", s, msg, toUpdate);
						} else {
							displayGrowl("msg", s, msg, toUpdate);
						}
						break;

					case PM:
						msg.setRead(false);
						showDialog(me);
						break;

					case TS:
					case PS:
						// TS and PS only store the message on the event's component and tell
						// listeners to refresh its messages, so the event must carry a component.
						me.getComponent().getCompMessages().add(msg);

						updateMessagesEvent.fire(me.getComponent());

						break;

					// PT always stores the message on the component, but on mobile it shows a
					// growl instead of firing the refresh event.
					case PT:
						me.getComponent().getCompMessages().add(msg);

						if (getSessionManager().isMobile()) {
							// Sul cellulare mostra il messaggio
							displayGrowl("msgFixed", s, msg, toUpdate);
						} else {
							// Sul PC aggiorna i messaggi del componente
							updateMessagesEvent.fire(me.getComponent());
						}
						break;

					}
				}

				// This runs after any mode branch, including the dialog path, so each message that
				// has a mode enters the notification history.
				addToNotification(msg);

			} else {
				// Determina in base alla sola gravita:
				if (s != null) {

					// Without a mode, a popup forces a dialog whatever the severity.
					if (msg.getUipopup() != null) {
						msg.setRead(false);
						showDialog(me);
					} else if (FacesMessage.SEVERITY_INFO.equals(s) || FacesMessage.SEVERITY_WARN.equals(s)) {
						displayGrowl("msg", s, msg, toUpdate);
					} else if (FacesMessage.SEVERITY_ERROR.equals(s)) {
						// Se cellulare, mostriamo un growl, altrimenti
						// un dialog
						msg.setRead(false);
						// An error message is marked unread either way, but only desktop shows it
						// as a dialog.
						if (getSessionManager().isMobile()) {
							displayGrowl("msg", s, msg, toUpdate);
						} else {
							showDialog(me);
						}
					}
					// When both the mode and the severity are null, nothing is shown and nothing
					// is recorded.
					addToNotification(msg);
				}
			}
		}

	}

	private void addToNotification(TelbeTixMessage msg) {
		msg.setTimestamp(new Date());
		notificationController.addMessage(msg);
	}

	/**
	 * The notification controller takes the component and message first, because the dialog it
	 * opens reads them.
	 */
	private void showDialog(MessageEvent me) {
		notificationController.setComp(me.getComponent());
		notificationController.setTelbeTixMessage(me.getTelbetixMessage());
		notificationController.showMsgDlg();
	}

	/**
	 * Send manual message
	 *
	 * @param livello
	 *            between 1 e 99
	 * @param tipo
	 *            (E,I,W)
	 */
	public void sendMessage(int livello, String tipo, String message, String fullMessage) {
		// The new event has only a message set.
		MessageEvent messageEvent = new MessageEvent();

		TelbeTixMessage sm = new TelbeTixMessage(livello, tipo, message, fullMessage);
		messageEvent.setTelbetixMessage(sm);

		autoMessageEvent.fire(messageEvent);
	}

}
