package com.telbetix.webup.config;

import com.telbetix.annotation.RootConfigPath;
import com.telbetix.webup.config.theme.Theme;
import com.telbetix.webup.servlets.listeners.Startup;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The application configuration, read from configuration.properties in the root config folder at
 * startup and again on each call of configure().
 */
@Startup
public class WebUPConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(WebUPConfig.class);

	static final String CONFIGURATION_FILE = "configuration.properties";

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	private Properties properties = new Properties();

	private boolean showMaintenancePage;

	private String forceDeviceView;

	private boolean tabletAsMobile;

	private String loginMode;

	private Map<String, String> httpHeadersMap;

	private boolean spotLightEnabled;

	private boolean menubarEnabled;

	private boolean objectNavigationEnabled;

	private boolean rightButtonEnabled;

	private boolean editorAllowToSaveEnabled;

	private final Config config = new Config();

	@PostConstruct
	public void configure() {
		Properties prop = new Properties();
		try (InputStream in = Files.newInputStream(Paths.get(rootConfigPath, CONFIGURATION_FILE))) {
			prop.load(in);
		} catch (IOException e) {
			LOGGER.error("Error reading " + CONFIGURATION_FILE, e);
		}
		properties = prop;
		showMaintenancePage = flag("showMaintenancePage", false);
		forceDeviceView = prop.getProperty("forceDeviceView", "").trim();
		tabletAsMobile = flag("tabletAsMobile", false);
		loginMode = prop.getProperty("loginMode", "").trim();
		spotLightEnabled = flag("spotLightEnabled", true);
		menubarEnabled = flag("menubarEnabled", true);
		objectNavigationEnabled = flag("objectNavigationEnabled", true);
		rightButtonEnabled = flag("rightButtonEnabled", true);
		editorAllowToSaveEnabled = flag("editorAllowToSaveEnabled", false);
		config.getErpB2b().setTheme(prop.getProperty("erpB2b.theme", Theme.DEFAULT.getFileName()).trim());

		ConfigHelper configHelper = new ConfigHelper();
		configHelper.setRootConfigPath(rootConfigPath);
		httpHeadersMap = ConfigHelper.buildHttpHeadersMap(configHelper.readHttpHeaders());
	}

	private boolean flag(String key, boolean defaultValue) {
		return "true".equalsIgnoreCase(properties.getProperty(key, String.valueOf(defaultValue)).trim());
	}

	public Properties getProperties() {
		return properties;
	}

	public boolean isShowMaintenancePage() {
		return showMaintenancePage;
	}

	public void setShowMaintenancePage(boolean showMaintenancePage) {
		this.showMaintenancePage = showMaintenancePage;
	}

	public String getForceDeviceView() {
		return forceDeviceView;
	}

	public void setForceDeviceView(String forceDeviceView) {
		this.forceDeviceView = forceDeviceView;
	}

	public boolean isTabletAsMobile() {
		return tabletAsMobile;
	}

	public void setTabletAsMobile(boolean tabletAsMobile) {
		this.tabletAsMobile = tabletAsMobile;
	}

	/**
	 * The comma-separated names of the login modules offered, each a file login/&lt;name&gt;.properties
	 * in the root config folder.
	 */
	public String getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public Map<String, String> getHttpHeadersMap() {
		return httpHeadersMap;
	}

	/** The session defaults that dev mode turns on and its end puts back. */
	public boolean isSpotLightEnabled() {
		return spotLightEnabled;
	}

	public void setSpotLightEnabled(boolean spotLightEnabled) {
		this.spotLightEnabled = spotLightEnabled;
	}

	public boolean getMenubarEnabled() {
		return menubarEnabled;
	}

	public void setMenubarEnabled(boolean menubarEnabled) {
		this.menubarEnabled = menubarEnabled;
	}

	public boolean isObjectNavigationEnabled() {
		return objectNavigationEnabled;
	}

	public void setObjectNavigationEnabled(boolean objectNavigationEnabled) {
		this.objectNavigationEnabled = objectNavigationEnabled;
	}

	public boolean isRightButtonEnabled() {
		return rightButtonEnabled;
	}

	public void setRightButtonEnabled(boolean rightButtonEnabled) {
		this.rightButtonEnabled = rightButtonEnabled;
	}

	public boolean isEditorAllowToSaveEnabled() {
		return editorAllowToSaveEnabled;
	}

	public void setEditorAllowToSaveEnabled(boolean editorAllowToSaveEnabled) {
		this.editorAllowToSaveEnabled = editorAllowToSaveEnabled;
	}

	/** The settings of the keys with a group prefix (erpB2b.*). */
	public Config getConfig() {
		return config;
	}

	public static class Config implements Serializable {

		private static final long serialVersionUID = 1L;

		private final ErpB2b erpB2b = new ErpB2b();

		public ErpB2b getErpB2b() {
			return erpB2b;
		}
	}

	public static class ErpB2b implements Serializable {

		private static final long serialVersionUID = 1L;

		private String theme;

		/** The theme's css file (erpB2b.theme), one of Theme's or a custom one. */
		public String getTheme() {
			return theme;
		}

		public void setTheme(String theme) {
			this.theme = theme;
		}
	}
}
