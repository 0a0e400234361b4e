/*
 * Holds the settings and state of one session on the provider server as plain get/set pairs, so
 * the session can be serialized with the user's session. Nothing here calls the server. Some
 * fields start with defaults: envAS400 is "", HTTPSSelfSigned is FALSE, device is W and charset is
 * "UTF-8". The codes and passwordExpired are meant to be filled in by the code that opens the
 * session. Each setter stores its value as given, except setEnvAS400.
 */
package com.telbetix.connection.loocupserver;

import java.io.Serializable;

/**
 * A session opened on the provider server: where the server is, who opened it on which system
 * and environment, and the code the server gave it.
 */
public class LoocupSession implements Serializable {

	/**
	 * This is the fixed version for Java serialization: a stored or transferred session only
	 * deserializes into a class with the same value.
	 */
	private static final long serialVersionUID = 1L;

	/** The device the session serves: T tablet, W web, C client, P phone. */
	public enum Device {
		T, W, C, P
	}

	private String as400;

	private String userAS400;

	private String password;

	/**
	 * Starts empty rather than null, and setEnvAS400 keeps it that way.
	 */
	private String envAS400 = "";

	private String telbetixProvider;

	/**
	 * Boxed and defaulting to FALSE, but the setter stores whatever it gets, null included, so the
	 * getter can return null after setHTTPSSelfSigned(null).
	 */
	private Boolean HTTPSSelfSigned = Boolean.FALSE;

	/**
	 * Sessions default to W until setDevice is called; the setter accepts null.
	 */
	private Device device = Device.W;

	private boolean cacheXml;

	private String telbetixEncoding;

	private String ccsid;

	private String lira;

	/**
	 * Used until setCharset replaces it; the setter does not check the name.
	 */
	private String charset = "UTF-8";

	private String protocol;

	private String baseResourceURL;

	private boolean useGSS;

	private boolean masterConnection;

	private String userApp;

	private String connectionCode;

	private String refreshCode;

	private String sessionCode;

	/**
	 * Stays false until setPasswordExpired(true) is called.
	 */
	private boolean passwordExpired;

	public String getAs400() {
		return as400;
	}

	public void setAs400(String as400) {
		this.as400 = as400;
	}

	public String getUserAS400() {
		return userAS400;
	}

	public void setUserAS400(String userAS400) {
		this.userAS400 = userAS400;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getEnvAS400() {
		return envAS400;
	}

	public void setEnvAS400(String envAS400) {
		// Null becomes "" and any other value is trimmed, e.g. " X1 " is stored as "X1", so the
		// field is never null after a set.
		this.envAS400 = envAS400 == null ? "" : envAS400.trim();
	}

	public String getTelbetixProvider() {
		return telbetixProvider;
	}

	public void setTelbetixProvider(String telbetixProvider) {
		this.telbetixProvider = telbetixProvider;
	}

	public Boolean getHTTPSSelfSigned() {
		return HTTPSSelfSigned;
	}

	public void setHTTPSSelfSigned(Boolean hTTPSSelfSigned) {
		// The assignment has no "this." because the capitalised field name differs from the
		// parameter name hTTPSSelfSigned.
		HTTPSSelfSigned = hTTPSSelfSigned;
	}

	public Device getDevice() {
		return device;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public boolean isCacheXml() {
		return cacheXml;
	}

	public void setCacheXml(boolean cacheXml) {
		this.cacheXml = cacheXml;
	}

	public String getTelbetixEncoding() {
		return telbetixEncoding;
	}

	public void setTelbetixEncoding(String telbetixEncoding) {
		this.telbetixEncoding = telbetixEncoding;
	}

	public String getCcsid() {
		return ccsid;
	}

	public void setCcsid(String ccsid) {
		this.ccsid = ccsid;
	}

	public String getLira() {
		return lira;
	}

	public void setLira(String lira) {
		this.lira = lira;
	}

	/** The charset of the server's texts. */
	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getBaseResourceURL() {
		return baseResourceURL;
	}

	public void setBaseResourceURL(String baseResourceURL) {
		this.baseResourceURL = baseResourceURL;
	}

	public boolean isUseGSS() {
		return useGSS;
	}

	public void setUseGSS(boolean useGSS) {
		this.useGSS = useGSS;
	}

	public boolean isMasterConnection() {
		return masterConnection;
	}

	public void setMasterConnection(boolean masterConnection) {
		this.masterConnection = masterConnection;
	}

	public String getUserApp() {
		return userApp;
	}

	public void setUserApp(String userApp) {
		this.userApp = userApp;
	}

	public String getConnectionCode() {
		return connectionCode;
	}

	public void setConnectionCode(String connectionCode) {
		this.connectionCode = connectionCode;
	}

	public String getRefreshCode() {
		return refreshCode;
	}

	public void setRefreshCode(String refreshCode) {
		this.refreshCode = refreshCode;
	}

	/** The code the server gave the session when it opened it; null until then. */
	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	/** Whether the server opened the session with a password that has expired. */
	public boolean isPasswordExpired() {
		return passwordExpired;
	}

	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}
}
