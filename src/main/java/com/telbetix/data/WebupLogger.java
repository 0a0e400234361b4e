/*
 * Application-scoped Logger marked @Current whose log method records nothing, whatever the active
 * flag says; the flag is only stored and returned.
 */
package com.telbetix.data;

import com.telbetix.annotation.Current;
import com.telbetix.as400.telbetix.connector.Logger;
import com.telbetix.as400.telbetix.connector.Request;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
@Current
public class WebupLogger implements Logger, Serializable {

	private static final long serialVersionUID = 1L;
	private boolean active;

	public void log(Request request) {
	}
	
	
	public boolean isActive() {
		return active;
	}
	
	
	public void setActive(boolean active) {
		this.active = active;
	}
}
