/*
 * Keeps session-scoped state for the web page's top menu and right sidebar. Each feature flag
 * (notification area, terminal, terminal in new tab, cart, worklist) has a nullable override. When
 * the override is null, the flag is true if the item appears in any of the protocol's three button
 * lists: top menu, slider or collapsed slider. The sidebar's open state is toggled per session.
 * The change-object button areas are re-rendered through PrimeFaces partial updates, both on
 * toggle and on every view-update event.
 */
package com.telbetix.webui.menu;

import com.telbetix.gui.ViewUpdate;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.TelbetixMenuItem;
import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.config.WebupProtocolSettings;

import it.zenviro.comp.gui.Webup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Observes;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Named
@SessionScoped
public class WebupMenuController implements Serializable {
	private static final long serialVersionUID = 1L;

	// Se null, il valore viene ricavato dai pulsanti configurati per il protocollo
	private Boolean notificationAreaEnabled;
	private Boolean terminalEnabled;
	private Boolean terminalInNewTabEnabled;
	private Boolean cartEnabled;
	private Boolean worklistEnabled;
	/**
	 * The sidebar starts open; only toggleSidebar and setShowSidebar change this value.
	 */
	private boolean showSidebar = true;

	@Inject
	private WebUPConfig webUPConfig;
	@Inject
	private SessionManager sessionManager;

	public WebUPConfig getWebUPConfig() {
		return this.webUPConfig;
	}

	public boolean isConapChooserEnabled() {
		// The selector requires both the session's protocol settings and the global B2B
		// configuration to enable it.
		return getSessionManager().getProtocolSettings().isConapChooserEnabled() && getWebUPConfig().getConfig().getErpB2b().isConapSelectorEnabled();
	}

	public List<TelbetixMenuItem> getDevModeButtons() {
		// Returns every menu item that is absent from all three protocol button lists. A missing
		// session manager, settings object or list yields an empty list rather than every item.
		List<TelbetixMenuItem> empty = new ArrayList<>();

		if(getSessionManager() == null)
			return empty;

		WebupProtocolSettings wps = getSessionManager().getProtocolSettings();

		if(wps == null)
			return empty;

		if(wps.getTopmenuButtonsForProtocol() == null || 
				wps.getSliderButtonsForProtocol() == null || 
				wps.getSliderCollapsedButtonsForProtocol() == null)
			return empty;
		
		return Arrays.stream(TelbetixMenuItem.values())
				.filter(item -> !wps.getTopmenuButtonsForProtocol().contains(item))
				.filter(item -> !wps.getSliderButtonsForProtocol().contains(item))
				.filter(item -> !wps.getSliderCollapsedButtonsForProtocol().contains(item))
				.collect(Collectors.toList());
	}

	public Boolean getNotificationAreaEnabled() {
		if (notificationAreaEnabled == null)
			return webupConfigMenusHas(TelbetixMenuItem.NOTIFICATION);
		return notificationAreaEnabled;
	}

	public boolean isTerminalEnabled() {
		if (terminalEnabled == null) {
			return webupConfigMenusHas(TelbetixMenuItem.TERMINAL);
		}
		return terminalEnabled;
	}

	public boolean isTerminalInNewTabEnabled() {
		if (terminalInNewTabEnabled == null) {
			return webupConfigMenusHas(TelbetixMenuItem.TERMINALNEWTAB);
		}
		return terminalInNewTabEnabled;
	}

	public boolean isCartEnabled() {
		if (cartEnabled == null)
			return webupConfigMenusHas(TelbetixMenuItem.CART);

		return cartEnabled;
	}

	public boolean isWorklistEnabled() {
		if (worklistEnabled == null)
			return webupConfigMenusHas(TelbetixMenuItem.WORKLIST);

		return worklistEnabled;
	}

	public boolean webupConfigMenusHas(TelbetixMenuItem item) {
		// Unlike getDevModeButtons, this method does no null checks, so the session manager, its
		// settings and all three lists must exist.
		return getSessionManager().getProtocolSettings().getTopmenuButtonsForProtocol().contains(item) || 
				getSessionManager().getProtocolSettings().getSliderButtonsForProtocol().contains(item) || 
				getSessionManager().getProtocolSettings().getSliderCollapsedButtonsForProtocol().contains(item);
	}

	public void toggleSidebar() {
		showSidebar = !showSidebar;
		// Re-renders the global change-object area so the new sidebar state shows up in the same
		// request.
		RequestContext.getCurrentInstance().update("webup:globalChangeObjFun");
	}
	
	public String getContentStyleClass() {
		// An empty sidebar is reported as closed even while showSidebar is true.
		if (isEmptySidebar() || !showSidebar) {
			return "rightsidebar-closed";
		} else {
			return "rightsidebar-open";
		}
	}

	public void updateChangeObjectBtns(@Observes @ViewUpdate Webup w) {
		// Runs on each view-update event. Mobile sessions re-render nothing, and the sidebar area
		// is updated only when it has buttons.
		if (!getSessionManager().isMobile()) {
			RequestContext rc = RequestContext.getCurrentInstance();
			rc.update("webup:globalChangeObjFun");
			if (!isEmptySidebar())
				rc.update("webup:sidebarChangeObjFun");
		}
	}

	public boolean isEmptySidebar() {
		// Top-menu buttons are ignored here; only the two slider lists decide whether the sidebar
		// is empty.
		return getSessionManager().getProtocolSettings().getSliderButtonsForProtocol().isEmpty() &&
				getSessionManager().getProtocolSettings().getSliderCollapsedButtonsForProtocol().isEmpty();
	}
	
	public boolean hasSidebar() {
		// Dev mode keeps the sidebar even when it has no buttons.
		return !isEmptySidebar() || sessionManager.isDevModeEnabled();
	}
	
	public boolean isShowSidebar() {
		return showSidebar;
	}

	public void setShowSidebar(boolean showSidebar) {
		this.showSidebar = showSidebar;
	}

	public SessionManager getSessionManager() {
		return sessionManager;
	}
}
