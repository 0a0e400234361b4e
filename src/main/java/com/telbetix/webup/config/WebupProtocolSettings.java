package com.telbetix.webup.config;

import com.telbetix.connection.loocupserver.ProviderProtocolHandler;
import com.telbetix.fun.FunHelper;

import java.io.Serializable;
import java.util.List;
import java.util.Properties;

/**
 * What the session's provider protocol decides for the page: the protocol's handler, the FUN sent
 * when a dialog closes and the one of the worklist, whether the server's debug can be switched, and
 * the menu buttons the configuration places in the top menu and in the sidebar.
 */
public class WebupProtocolSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ProviderProtocolHandler protocolHandler;

	private final List<TelbetixMenuItem> topmenuButtons;

	private final List<TelbetixMenuItem> sliderButtons;

	private final List<TelbetixMenuItem> sliderCollapsedButtons;

	/**
	 * protocolHandler must not be null, since three getters call it. The button lists are read
	 * once here; a later change of the configuration reaches only a new instance.
	 */
	public WebupProtocolSettings(ProviderProtocolHandler protocolHandler, Properties configuration) {
		this.protocolHandler = protocolHandler;
		this.topmenuButtons = ConfigMenuHelper.getTopmenuButtons(configuration);
		this.sliderButtons = ConfigMenuHelper.getSliderButtons(configuration);
		this.sliderCollapsedButtons = ConfigMenuHelper.getSliderCollapsedButtons(configuration);
	}

	public ProviderProtocolHandler getProtocolHandler() {
		return protocolHandler;
	}

	/** The FUN sent when a dialog closes: the open provider's; null for the provider's own. */
	public FunHelper getDialogCloseCallbackFun() {
		return protocolHandler.isOpenProvider() ? FunHelper.DIALOG_CLOSE_CALLBACK_FUN : null;
	}

	/**
	 * The same FUN for either protocol.
	 */
	public FunHelper getMenuWorklistFun() {
		return FunHelper.MENU_WORKLIST_FUN;
	}

	/** Whether the server's debug follows the page's (the provider's own protocol). */
	public boolean isServerDebugEnabled() {
		// Always the opposite of isConapChooserEnabled, since both follow isOpenProvider().
		return !protocolHandler.isOpenProvider();
	}

	/** Whether the user may choose the application context (the open provider's). */
	public boolean isConapChooserEnabled() {
		return protocolHandler.isOpenProvider();
	}

	public List<TelbetixMenuItem> getTopmenuButtonsForProtocol() {
		return topmenuButtons;
	}

	public List<TelbetixMenuItem> getSliderButtonsForProtocol() {
		return sliderButtons;
	}

	public List<TelbetixMenuItem> getSliderCollapsedButtonsForProtocol() {
		return sliderCollapsedButtons;
	}
}
