/*
 * Loads configuration.properties from the injected root config path in configure, which runs after
 * construction and again when called. Each setting is cached in a field with its own default, and
 * HTTP headers, encodings.xml and the Config sub-settings are rebuilt too. Setters change only the
 * cached field, never properties or the file, and the next configure overwrites them. pingEnabled
 * and longFunCacheEnabled are also produced as CDI values.
 */
package com.telbetix.webup.config;

import com.telbetix.annotation.LongFunCacheEnabled;
import com.telbetix.annotation.PingEnabled;
import com.telbetix.annotation.RootConfigPath;
import com.telbetix.toolbar.ToolbarState;
import com.telbetix.webup.encoding.TelbetixEncodings;
import com.telbetix.webup.encoding.TelbetixEncodingsParser;
import com.telbetix.webup.servlets.listeners.Startup;

import it.zenviro.comp.scheda.Section;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.xml.stream.XMLStreamException;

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

	/**
	 * Looked up directly under rootConfigPath, not in a subfolder.
	 */
	static final String CONFIGURATION_FILE = "configuration.properties";

	static final String ENCODINGS_FILE = "encodings.xml";

	@Inject
	@RootConfigPath
	private String rootConfigPath;

	/**
	 * Starts empty, so flag() called before configure sees only defaults.
	 */
	private Properties properties = new Properties();

	private boolean showMaintenancePage;

	private String forceDeviceView;

	private boolean tabletAsMobile;

	private String loginMode;

	/**
	 * Rebuilt on each configure from the headers ConfigHelper reads under the root config path.
	 */
	private Map<String, String> httpHeadersMap;

	private String telbetixProvider;

	private boolean forceDefaultProvider;

	/**
	 * Initialised here and replaced only by readEncodings, which never returns null, so
	 * getTelbetixEncodings is never null.
	 */
	private TelbetixEncodings telbetixEncodings = new TelbetixEncodings();

	private String devModePassword;

	private String editorUsrlvl;

	private String fixWebStartMenu;

	private String fixMobStartMenu;

	private String tblProtocol;

	private String objectSearchFun;

	private boolean spotLightEnabled;

	private boolean objectNavigationEnabled;

	private boolean rightButtonEnabled;

	private boolean editorAllowToSaveEnabled;

	private boolean compatibilityCSSEnabled;

	private boolean viewZoomExpButtons;

	private boolean enableImageCache;

	private boolean enableImageSearchPathInfoStore;

	private boolean showMdv;

	private boolean tooltipIsEnabled;

	private boolean dynDates;

	private boolean offlineMode;

	private boolean externalMenuAsAcc;

	private boolean forceExternalMenuCollapseOnClick;

	private boolean hideF13filter;

	private boolean pingEnabled;

	private boolean menubarEnabled;

	/**
	 * Null when toolbarState is missing or blank.
	 */
	private ToolbarState toolbarState;

	/**
	 * TABH when sectionType is missing.
	 */
	private Section.SectionType sectionType;

	/**
	 * Until configure runs this holds the defaults: an empty theme and both switches false.
	 */
	private Config config = new Config(new Properties());

	@PostConstruct
	public void configure() {
		Properties prop = new Properties();
		// An unreadable file is only logged; whatever was loaded, nothing if the file couldn't be
		// opened, is used, and every setting falls back to its default.
		try (InputStream in = Files.newInputStream(Paths.get(rootConfigPath, CONFIGURATION_FILE))) {
			prop.load(in);
		} catch (IOException e) {
			LOGGER.error("Error reading " + CONFIGURATION_FILE, e);
		}
		// This must come before the flag calls, since flag reads this field and not the local
		// prop; otherwise the flags would read the previous run's values.
		properties = prop;
		showMaintenancePage = flag("showMaintenancePage", false);
		// The string settings here are trimmed and default to "" when absent.
		forceDeviceView = prop.getProperty("forceDeviceView", "").trim();
		tabletAsMobile = flag("tabletAsMobile", false);
		loginMode = prop.getProperty("loginMode", "").trim();

		ConfigHelper configHelper = new ConfigHelper();
		configHelper.setRootConfigPath(rootConfigPath);
		httpHeadersMap = ConfigHelper.buildHttpHeadersMap(configHelper.readHttpHeaders());

		telbetixProvider = prop.getProperty("telbetixProvider", "").trim();
		forceDefaultProvider = flag("forceDefaultProvider", false);
		telbetixEncodings = readEncodings(Paths.get(rootConfigPath, ENCODINGS_FILE));
		// devModePassword and the three menu and protocol strings below are not trimmed.
		// editorUsrlvl and objectSearchFun default to null rather than "", so callers must allow
		// null.
		devModePassword = prop.getProperty("devModePassword", "");
		editorUsrlvl = prop.getProperty("editorUsrlvl", null);
		fixWebStartMenu = prop.getProperty("fixWebStartMenu", "");
		fixMobStartMenu = prop.getProperty("fixMobStartMenu", "");
		tblProtocol = prop.getProperty("tblProtocol", "");
		objectSearchFun = prop.getProperty("objectSearchFun", null);
		// Flag defaults differ. An absent spotLightEnabled gives true, while an absent
		// editorAllowToSaveEnabled gives false.
		spotLightEnabled = flag("spotLightEnabled", true);
		objectNavigationEnabled = flag("objectNavigationEnabled", true);
		rightButtonEnabled = flag("rightButtonEnabled", true);
		editorAllowToSaveEnabled = flag("editorAllowToSaveEnabled", false);
		compatibilityCSSEnabled = flag("compatibilityCSSEnabled", false);
		viewZoomExpButtons = flag("viewZoomExpButtons", true);
		enableImageCache = flag("enableImageCache", true);
		enableImageSearchPathInfoStore = flag("enableImageSearchPathInfoStore", false);
		showMdv = flag("showMdv", false);
		tooltipIsEnabled = flag("tooltipIsEnabled", true);
		dynDates = flag("dynDates", false);
		offlineMode = flag("offlineMode", false);
		externalMenuAsAcc = flag("externalMenuAsAcc", false);
		forceExternalMenuCollapseOnClick = flag("forceExternalMenuCollapseOnClick", false);
		hideF13filter = flag("hideF13filter", false);
		pingEnabled = flag("pingEnabled", false);
		menubarEnabled = flag("menubarEnabled", true);
		String toolbar = prop.getProperty("toolbarState", "").trim();
		// valueOf is case sensitive and throws on an unknown name. configure then stops, and
		// sectionType and config keep their previous values.
		toolbarState = toolbar.isEmpty() ? null : ToolbarState.valueOf(toolbar);
		// An absent key gives TABH; an unknown name throws as above, before config is rebuilt.
		sectionType = Section.SectionType.valueOf(prop.getProperty("sectionType", "TABH").trim());
		// Built from the same prop, so the sub-settings follow the same file as the flags above.
		config = new Config(prop);
	}

	/** The encodings of encodings.xml in the root config folder; none when it is absent. */
	private static TelbetixEncodings readEncodings(Path file) {
		// An absent file gives empty encodings without logging; a read or XML error is logged and
		// also gives empty encodings.
		if (Files.isRegularFile(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				return TelbetixEncodingsParser.parse(in);
			} catch (IOException | XMLStreamException e) {
				LOGGER.error("Error reading " + ENCODINGS_FILE, e);
			}
		}
		return new TelbetixEncodings();
	}

	/**
	 * Only "true", trimmed and in any case, is true; any other text is false even where the
	 * default is true. For example, spotLightEnabled=yes gives false, while an absent key gives
	 * String.valueOf(true), which is true.
	 */
	private boolean flag(String key, boolean defaultValue) {
		return "true".equalsIgnoreCase(properties.getProperty(key, String.valueOf(defaultValue)).trim());
	}

	/** The properties as read; not a bean property, so the terminal's conf lists no password. */
	public Properties properties() {
		// The live object of the last configure; changes made to it are seen by flag() and
		// isLongFunCacheEnabled.
		return properties;
	}

	public boolean isShowMaintenancePage() {
		return showMaintenancePage;
	}

	public void setShowMaintenancePage(boolean showMaintenancePage) {
		// Like every setter here, this lasts only until the next configure.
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

	/**
	 * The map built at the last configure; setters don't touch it.
	 */
	public Map<String, String> getHttpHeadersMap() {
		return httpHeadersMap;
	}

	public String getRootConfigPath() {
		// Injected, not read from the file, so configure can't change it.
		return rootConfigPath;
	}

	/** The provider server for login modules that name none (and for all, when forced). */
	public String getTelbetixProvider() {
		return telbetixProvider;
	}

	public boolean isForceDefaultProvider() {
		return forceDefaultProvider;
	}

	/** The encodings a login module's property encoding names; never null. */
	public TelbetixEncodings getTelbetixEncodings() {
		return telbetixEncodings;
	}

	public String getDevModePassword() {
		return devModePassword;
	}

	public void setDevModePassword(String devModePassword) {
		this.devModePassword = devModePassword;
	}

	public String getEditorUsrlvl() {
		return editorUsrlvl;
	}

	public void setEditorUsrlvl(String editorUsrlvl) {
		this.editorUsrlvl = editorUsrlvl;
	}

	public String getFixWebStartMenu() {
		return fixWebStartMenu;
	}

	public void setFixWebStartMenu(String fixWebStartMenu) {
		this.fixWebStartMenu = fixWebStartMenu;
	}

	public String getFixMobStartMenu() {
		return fixMobStartMenu;
	}

	public void setFixMobStartMenu(String fixMobStartMenu) {
		this.fixMobStartMenu = fixMobStartMenu;
	}

	public String getTblProtocol() {
		return tblProtocol;
	}

	public void setTblProtocol(String tblProtocol) {
		this.tblProtocol = tblProtocol;
	}

	public String getObjectSearchFun() {
		return objectSearchFun;
	}

	public void setObjectSearchFun(String objectSearchFun) {
		this.objectSearchFun = objectSearchFun;
	}

	public boolean isSpotLightEnabled() {
		return spotLightEnabled;
	}

	public void setSpotLightEnabled(boolean spotLightEnabled) {
		this.spotLightEnabled = spotLightEnabled;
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

	public boolean isCompatibilityCSSEnabled() {
		return compatibilityCSSEnabled;
	}

	public void setCompatibilityCSSEnabled(boolean compatibilityCSSEnabled) {
		this.compatibilityCSSEnabled = compatibilityCSSEnabled;
	}

	public boolean isViewZoomExpButtons() {
		return viewZoomExpButtons;
	}

	public void setViewZoomExpButtons(boolean viewZoomExpButtons) {
		this.viewZoomExpButtons = viewZoomExpButtons;
	}

	public boolean isEnableImageCache() {
		return enableImageCache;
	}

	public void setEnableImageCache(boolean enableImageCache) {
		this.enableImageCache = enableImageCache;
	}

	public boolean isEnableImageSearchPathInfoStore() {
		return enableImageSearchPathInfoStore;
	}

	public void setEnableImageSearchPathInfoStore(boolean enableImageSearchPathInfoStore) {
		this.enableImageSearchPathInfoStore = enableImageSearchPathInfoStore;
	}

	public boolean isShowMdv() {
		return showMdv;
	}

	public void setShowMdv(boolean showMdv) {
		this.showMdv = showMdv;
	}

	public boolean isTooltipIsEnabled() {
		return tooltipIsEnabled;
	}

	public void setTooltipIsEnabled(boolean tooltipIsEnabled) {
		this.tooltipIsEnabled = tooltipIsEnabled;
	}

	public boolean isDynDates() {
		return dynDates;
	}

	public void setDynDates(boolean dynDates) {
		this.dynDates = dynDates;
	}

	public boolean isOfflineMode() {
		return offlineMode;
	}

	public void setOfflineMode(boolean offlineMode) {
		this.offlineMode = offlineMode;
	}

	public boolean isExternalMenuAsAcc() {
		return externalMenuAsAcc;
	}

	public void setExternalMenuAsAcc(boolean externalMenuAsAcc) {
		this.externalMenuAsAcc = externalMenuAsAcc;
	}

	public boolean isForceExternalMenuCollapseOnClick() {
		return forceExternalMenuCollapseOnClick;
	}

	public void setForceExternalMenuCollapseOnClick(boolean forceExternalMenuCollapseOnClick) {
		this.forceExternalMenuCollapseOnClick = forceExternalMenuCollapseOnClick;
	}

	public boolean isHideF13filter() {
		return hideF13filter;
	}

	public void setHideF13filter(boolean hideF13filter) {
		this.hideF13filter = hideF13filter;
	}

	public boolean isPingEnabled() {
		return pingEnabled;
	}

	public void setPingEnabled(boolean pingEnabled) {
		this.pingEnabled = pingEnabled;
	}

	/**
	 * Named with get rather than is; EL still reads it as the boolean property menubarEnabled.
	 */
	public boolean getMenubarEnabled() {
		return menubarEnabled;
	}

	public void setMenubarEnabled(boolean menubarEnabled) {
		this.menubarEnabled = menubarEnabled;
	}

	/** The state of the components' toolbars when a component doesn't say; null: shown. */
	public ToolbarState getToolbarState() {
		return toolbarState;
	}

	/** How a section shows several components when it doesn't say. */
	public Section.SectionType getSectionType() {
		return sectionType;
	}

	/** The configuration of the parts of the application: the ERP B2B one and the advanced one. */
	public Config getConfig() {
		return config;
	}

	/** The configuration of the parts of the application. */
	public static class Config implements Serializable {

		private static final long serialVersionUID = 1L;

		private final ErpB2b erpB2b;

		private final AdvancedConfiguration advancedConfiguration;

		/**
		 * Package-private, so only WebUPConfig builds it: at field initialisation and at each
		 * configure.
		 */
		Config(Properties prop) {
			// The theme defaults to "". The switch is true only for "true" in any case, without
			// trimming, unlike flag(): an absent key gives null and so false, and "true " with
			// trailing spaces gives false.
			erpB2b = new ErpB2b(prop.getProperty("erpB2b.theme", ""), "true".equalsIgnoreCase(prop.getProperty("erpB2b.conapSelectorEnabled")));
			// Same rule as conapSelectorEnabled: only untrimmed "true" in any case is true.
			advancedConfiguration = new AdvancedConfiguration("true".equalsIgnoreCase(prop.getProperty("advanced.txtInDates")));
		}

		public ErpB2b getErpB2b() {
			return erpB2b;
		}

		public AdvancedConfiguration getAdvancedConfiguration() {
			return advancedConfiguration;
		}
	}

	/** The ERP B2B part: its theme (a css file) and whether the application context can be chosen. */
	public static class ErpB2b implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String theme;

		private final boolean conapSelectorEnabled;

		/**
		 * Both values are final, so a new configure replaces the whole object instead of changing
		 * this one.
		 */
		ErpB2b(String theme, boolean conapSelectorEnabled) {
			this.theme = theme;
			this.conapSelectorEnabled = conapSelectorEnabled;
		}

		public String getTheme() {
			return theme;
		}

		public boolean isConapSelectorEnabled() {
			return conapSelectorEnabled;
		}
	}

	/** The advanced part: whether dates are typed as text. */
	public static class AdvancedConfiguration implements Serializable {

		private static final long serialVersionUID = 1L;

		private final boolean txtInDates;

		AdvancedConfiguration(boolean txtInDates) {
			this.txtInDates = txtInDates;
		}

		public boolean isTxtInDates() {
			return txtInDates;
		}
	}

	/** Whether the page pings the provider to keep its session alive. */
	@Produces
	@PingEnabled
	public boolean producePingEnabled() {
		// Gives the field as it was at the last configure; with no scope on the producer, each
		// injection point gets the value current when it is created.
		return pingEnabled;
	}

	/** Whether the answers of long FUNs are kept for the session (key longFunCacheEnabled). */
	@Produces
	@LongFunCacheEnabled
	public boolean isLongFunCacheEnabled() {
		// Read from properties at each call, so it follows the last configure; true when the key
		// is absent.
		return flag("longFunCacheEnabled", true);
	}
}
