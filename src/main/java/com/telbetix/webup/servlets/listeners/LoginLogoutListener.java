/*
 * Turns the binding and unbinding of the authenticated-user session attribute into CDI login and
 * logout events. Each event carries the session id and the user's name, read from the attribute
 * value cast to WebUPUser. Any other attribute is ignored, and replacing the attribute fires
 * nothing. The emitters are read through protected getters, so the setters can swap them.
 */
package com.telbetix.webup.servlets.listeners;

import com.telbetix.authentication.WebUPUser;
import com.telbetix.comp.event.Login;
import com.telbetix.comp.event.Logout;
import com.telbetix.comp.login.listener.LoginEvent;

import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.servlet.annotation.WebListener;
import javax.servlet.http.HttpSessionAttributeListener;
import javax.servlet.http.HttpSessionBindingEvent;

/**
 * Login Logout listener
 */
@WebListener
public class LoginLogoutListener implements HttpSessionAttributeListener {

	/**
	 * Login event
	 */
	@Inject
	@Login
	private Event<LoginEvent> loginEventEmitter;

	/**
	 * Logout event
	 */
	@Inject
	@Logout
	private Event<LoginEvent> logoutEventEmitter;

	public LoginLogoutListener() {
		super();
	}

	@Override
	public void attributeAdded(HttpSessionBindingEvent event) {
		String name = event.getName();
		// The cast expects a WebUPUser under this key. A value of any other type throws
		// ClassCastException here.
		if ("it.zenviro.sam2.telbetix.AUTHENTICATED_USER_KEY".equals(name)) {
			getLoginEventEmitter().fire(new LoginEvent(event.getSession().getId(), ((WebUPUser) event.getValue()).getName()));
		}
	}

	@Override
	public void attributeRemoved(HttpSessionBindingEvent event) {
		String attributeName = event.getName();
		if ("it.zenviro.sam2.telbetix.AUTHENTICATED_USER_KEY".equals(attributeName)) {
			// On removal, event.getValue() gives the value that was removed, so the logout names
			// the user who had been bound.
			getLogoutEventEmitter().fire(new LoginEvent(event.getSession().getId(), ((WebUPUser) event.getValue()).getName()));
		}
	}

	/**
	 * Swapping one user for another under the key fires neither a logout nor a login.
	 */
	@Override
	public void attributeReplaced(HttpSessionBindingEvent event) {
	}


	protected Event<LoginEvent> getLoginEventEmitter() {
		return loginEventEmitter;
	}

	protected void setLoginEventEmitter(Event<LoginEvent> loginEventEmitter) {
		this.loginEventEmitter = loginEventEmitter;
	}

	protected Event<LoginEvent> getLogoutEventEmitter() {
		return logoutEventEmitter;
	}

	protected void setLogoutEventEmitter(Event<LoginEvent> logoutEventEmitter) {
		this.logoutEventEmitter = logoutEventEmitter;
	}

}
