/*
 * Shared string constants: three startup function names, JSF page names and paths for web and
 * mobile, the two mode names, a resource name, placeholder tokens for provider paths and the
 * session id, a toolbar template and a cell class name.
 */
package com.telbetix.comp.webup;

public interface Constants {
	// Interactive functions constants
	public static final String STARTUP_FUN = "*SFunction";

	public static final String STARTUP_W_FUN = "*SWeb";

	public static final String STARTUP_M_FUN = "*SMobile";

	// JSF pages constants
	public static final String LOGIN_PAGE = "webuplogin";

	public static final String MAINTENANCE_PAGE = "webupmaintenance";

	public static final String MAIN_PAGE = "/protected/web/webup.jsf";

	public static final String MOBILE_MAIN_PAGE = "/protected/mobile/webup.jsf";

	public static final String MOBILE_MODE = "MOBILE";
	
	public static final String WEB_MODE = "WEB";

	public static final String CUSTOM_RES = "er.CustomRes";

	public static final String PROVIDER_DIR = "${*TMP}$";

	public static final String PROVIDER_SHARED_FOLDER_VARIABLE = "[*SHAREDTMP]";

	public static final String PROVIDER_SESSIONID_VARIABLE = "[*SESSIONID]";

	/**
	 * Eight toolbar entries separated by "|", each written with empty parentheses.
	 */
	public static final String TOOLBAR_TEMPLATE = "Action()|ExpColl()|Export()|Data()|ViewAs()|Setup()|Util()|Help()";

	public static final String G_CELL_CLASS = "-telbetix-cell-G";

}
