/*
 * Request-scoped backing bean for the change-password form. changePassword2 chooses its path by
 * the session protocol. For non-Telbetix providers it validates the three fields locally and calls
 * the provider directly; for the Telbetix provider it formats a fun with the fields and maps the
 * returned messages to Faces messages. Either way it reports success as a boolean. changePassword
 * turns success into a logout and a redirect to the login page, while getTitle and getUsername
 * build the form's text from the current session.
 */
package com.telbetix.user;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.connection.loocupserver.ProviderProtocolHandler;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.fun.FunHelper;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.enterprise.context.RequestScoped;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
@RequestScoped
public class ChangePasswordManager {

	private static final Logger LOGGER = LoggerFactory.getLogger(ChangePasswordManager.class);

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private LanguagesManager languageManager;

	private String username;
	private String oldPassword;
	private String newPassword;
	private String newPassword2;

	public ChangePasswordManager() {
	}

	public String changePassword() throws IOException, NoSuchAlgorithmException {

		boolean passwordChanged = changePassword2();

		if (passwordChanged) {
			// Messages queued during this request are kept in the flash so they survive the
			// redirect after the session is invalidated.
			Flash flash = FacesContext.getCurrentInstance().getExternalContext().getFlash();
			flash.setKeepMessages(true);

			FacesContext.getCurrentInstance().getExternalContext().invalidateSession();

			// Web sessions return to the web login page and others to the mobile one.
			// faces-redirect=true makes JSF send a redirect instead of rendering the page
			// directly.
			String returnPage = sessionManager.isWeb() ? sessionManager.getShortWebLoginPage()
					: sessionManager.getShortMobileLoginPage();

			return returnPage + "?faces-redirect=true";
		}

		// On failure an empty outcome is returned, with the messages explaining why already
		// queued.
		return "";
	}

	public boolean changePassword2() throws IOException, NoSuchAlgorithmException {

		// Starts as success and is cleared only by a failed validation, a
		// CHANGE_PASSWORD_EXCEPTION response or an ERROR message.
		boolean passwordChanged = true;
		LOGGER.debug("START Change password");

		// Non-Telbetix providers are validated locally and called directly; the Telbetix provider gets
		// all three values in the fun and does its own checks.
		if (!ProviderProtocolHandler.isTelbetixProvider(sessionManager.getLoocupSession().getProtocol())) {

			if (validatePassword()) {
				// Passes the username field as set through setUsername, not the session user that
				// getUsername prefers.
				ProviderResponse providerResponse = TelbetixProviderCall.changePassword(sessionManager.getLoocupSession(),
						username, oldPassword, newPassword);
				// Only this response type counts as failure; its body is read as UTF-8 text and
				// shown as a warning. Any other type is treated as a completed change.
				if (providerResponse.getType().equals(ProviderResponse.ProviderResponseType.CHANGE_PASSWORD_EXCEPTION)) {
					passwordChanged = false;
					TelbeTixMessage telbeTixMessage = new TelbeTixMessage();
					String msg = IOUtils.toString(providerResponse.getInputStream(), StandardCharsets.UTF_8.toString());
					telbeTixMessage.setMessage(msg);
					sendMessage(FacesMessage.SEVERITY_WARN, telbeTixMessage);
				}
			} else {
				passwordChanged = false;
			}
		} else {

			// MessageFormat fills placeholders {0}, {1} and {2} of the fun with the old, new and
			// confirmation passwords, in that order.
			String changePasswordFun = MessageFormat
					.format(FunHelper.CHANGE_PASSWORD_FUN.getFun(), oldPassword, newPassword, newPassword2);

			FBKData data = getTelbetixServiceGateway().get(FBKData.class,
					new FUNParser().parse(changePasswordFun));
			LOGGER.debug("Change password fun result : {}", data == null ? null : data.getDebugInfo());
			// Null data or no messages leaves passwordChanged true.
			if (data != null && null != data.getMessages() && data.getMessages().size() > 0) {

				// Every message is shown. Only ERROR gravity marks the change as failed; WARNING
				// shows as a warning and any other gravity as information.
				for (TelbeTixMessage message : data.getMessages()) {

					FacesMessage.Severity severity;
					switch (message.getGravity()) {

					case ERROR:
						passwordChanged = false;
						severity = FacesMessage.SEVERITY_ERROR;
						break;

					case WARNING:
						severity = FacesMessage.SEVERITY_WARN;
						break;

					default:
						severity = FacesMessage.SEVERITY_INFO;
						break;
					}

					sendMessage(severity, message);
				}
			}
		}

		return passwordChanged;
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
		this.telbetixServiceGateway = telbetixServiceGateway;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	public LanguagesManager getLanguageManager() {
		return languageManager;
	}

	public void setLanguageManager(LanguagesManager languageManager) {
		this.languageManager = languageManager;
	}

	/**
	 * Returns the session's user when a session exists and falls back to the field only without
	 * one.
	 */
	public String getUsername() {
		if (getSessionManager().getLoocupSession() != null) {
			return getSessionManager().getLoocupSession().getUserAS400();
		}
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getNewPassword2() {
		return newPassword2;
	}

	public void setNewPassword2(String newPassword2) {
		this.newPassword2 = newPassword2;
	}

	public String getTitle() {
		// In dev mode the text names both the user and the system; otherwise it names only the
		// user. Without a session the title is empty.
		if (getSessionManager().getLoocupSession() != null) {
			String msg;
			if (getSessionManager().isDevModeEnabled()) {
				msg = getLanguageManager().getStringFormat("SGO.0229",
						"La password dell'utente %s sul sistema %s è scaduta. E' necessario aggiornarla.", false,
						new Object[] { getSessionManager().getLoocupSession().getUserAS400(),
						getSessionManager().getLoocupSession().getAs400() });
			} else {
				msg = getLanguageManager().getStringFormat("SGO.0231",
						"La password dell'utente %s è scaduta. E' necessario aggiornarla.", false,
						new Object[] { getSessionManager().getLoocupSession().getUserAS400() });
			}
			return msg;
		}
		return "";
	}

	/**
	 * Checks old, new and confirmation in that order and stops at the first failure, queuing
	 * exactly one error message. Blank input counts as empty after trim, but the final comparison
	 * uses the untrimmed values, so 'abc ' and 'abc' do not match.
	 */
	private boolean validatePassword() {

		boolean pwdValid = true;

		TelbeTixMessage telbeTixMessage = new TelbeTixMessage();

		FacesMessage.Severity severity = FacesMessage.SEVERITY_ERROR;

		if (null == getOldPassword() || "".equals(getOldPassword().trim())) {

			pwdValid = false;

			telbeTixMessage
					.setMessage(getLanguageManager().getStringFormat("SGO.XXXX", "La vecchia password non può essere vuota."));

			sendMessage(severity, telbeTixMessage);

			return pwdValid;
		}

		if (null == getNewPassword() || "".equals(getNewPassword().trim())) {

			pwdValid = false;

			telbeTixMessage
					.setMessage(getLanguageManager().getStringFormat("SGO.XXXX", "La nuova password non può essere vuota."));

			sendMessage(severity, telbeTixMessage);

			return pwdValid;
		}

		if (null == getNewPassword2() || "".equals(getNewPassword2().trim())) {

			pwdValid = false;

			telbeTixMessage
					.setMessage(getLanguageManager().getStringFormat("SGO.XXXX", "La conferma nuova password non può essere vuota."));

			sendMessage(severity, telbeTixMessage);

			return pwdValid;
		}

		if (!getNewPassword().equals(getNewPassword2())) {

			pwdValid = false;

			telbeTixMessage
					.setMessage(getLanguageManager().getStringFormat("SGO.XXXX", "Nuova password e conferma nuova password non sono uguali."));

			sendMessage(severity, telbeTixMessage);

			return pwdValid;
		}

		return pwdValid;
	}

	private void sendMessage(FacesMessage.Severity severity, TelbeTixMessage telbeTixMessage) {
		// Every message goes to the client id msg with the same summary text, and its detail is
		// the message text.
		FacesContext.getCurrentInstance().addMessage("msg",
				new FacesMessage(severity, getLanguageManager().getString("SGO.0228", "Cambio password"),
						telbeTixMessage.getMessage()));
	}
}
