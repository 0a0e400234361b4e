/*
 * Stops client-side refresh timers when components leave the page, in response to CDI removal and
 * destruction events. stopRefresh builds one JavaScript snippet holding up to two stopRefresh
 * calls. It sends the snippet through PrimeFaces' RequestContext only when the snippet is not
 * blank.
 */
package com.telbetix.webui;

import com.telbetix.event.ComponentRemovedEvent;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.scheda.Scheda;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Observes;

import org.primefaces.context.RequestContext;

@RequestScoped public class RefreshController implements Serializable {

	private static final long serialVersionUID = 1L;

	public void onComponentRemoved(@Observes @ComponentRemoved ComponentRemovedEvent ev) {
		final TelbetixUIComponent comp = ev.getCompRef();
		// Removal events that carry no component reference are ignored.
		if (comp == null) {
			return;
		}
		stopRefresh(comp);
	}

	public void onComponentDestroyed(@Observes @ComponentDestroyed TelbetixUIComponent c) {
		stopRefresh(c);
	}

	public void stopRefresh(TelbetixUIComponent c) {
		String execute = "";
		// Only a positive refresh interval adds the widget timer call; a component with key K
		// gives stopRefresh('K_Widget');.
		if (null != c.getRefreshSeconds() && c.getRefreshSeconds() > 0) {
			execute = "stopRefresh('" + c.getKey() + "_Widget');";
		}
		if (c instanceof Scheda && ((Scheda) c).isReloadChildren()) {
			execute += "stopRefresh('exd_reload_ch_" + c.getKey() + "');";
		}
		if (!execute.trim().isEmpty()) {
			RequestContext.getCurrentInstance().execute(execute);
		}
	}
}
