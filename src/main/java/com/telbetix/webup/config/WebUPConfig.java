package com.telbetix.webup.config;

import com.telbetix.annotation.RootConfigPath;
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

	private boolean enableImageCache;

	private boolean enableImageSearchPathInfoStore;

	private String editorUsrlvl;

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
		enableImageCache = flag("enableImageCache", false);
		enableImageSearchPathInfoStore = flag("enableImageSearchPathInfoStore", false);
		editorUsrlvl = prop.getProperty("editorUsrlvl") == null ? null : prop.getProperty("editorUsrlvl").trim();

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

	/** Whether the image found for an object is kept for the session. */
	public boolean isEnableImageCache() {
		return enableImageCache;
	}

	public void setEnableImageCache(boolean enableImageCache) {
		this.enableImageCache = enableImageCache;
	}

	/** Whether the steps of the search of an object's image are kept for the session. */
	public boolean isEnableImageSearchPathInfoStore() {
		return enableImageSearchPathInfoStore;
	}

	public void setEnableImageSearchPathInfoStore(boolean enableImageSearchPathInfoStore) {
		this.enableImageSearchPathInfoStore = enableImageSearchPathInfoStore;
	}

	/** The user level (variable *usrlvl) needed to edit in the text editor; "" is 0; null: nobody edits. */
	public String getEditorUsrlvl() {
		return editorUsrlvl;
	}

	public void setEditorUsrlvl(String editorUsrlvl) {
		this.editorUsrlvl = editorUsrlvl;
	}
}
