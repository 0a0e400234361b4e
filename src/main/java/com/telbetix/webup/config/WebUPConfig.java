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

	private boolean dynDates;

	private boolean showMdv;

	private final Config config = new Config();

	/** The settings read through getConfig(), by group. */
	public static class Config implements Serializable {

		private static final long serialVersionUID = 1L;

		private final AdvancedConfiguration advancedConfiguration = new AdvancedConfiguration();

		public AdvancedConfiguration getAdvancedConfiguration() {
			return advancedConfiguration;
		}
	}

	/** The settings of the fields of forms. */
	public static class AdvancedConfiguration implements Serializable {

		private static final long serialVersionUID = 1L;

		private boolean txtInDates;

		/** Whether date fields take dates typed as text (so no dynamic dates). */
		public boolean isTxtInDates() {
			return txtInDates;
		}
	}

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
		dynDates = flag("dynDates", false);
		showMdv = flag("showMdv", false);
		config.advancedConfiguration.txtInDates = flag("txtInDates", false);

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

	/** Whether date fields offer dynamic dates. */
	public boolean isDynDates() {
		return dynDates;
	}

	/** Whether input panels offer saved views (MDV) when they don't say. */
	public boolean isShowMdv() {
		return showMdv;
	}

	public Config getConfig() {
		return config;
	}
}
