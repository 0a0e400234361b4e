/*
 * Sorts a browser into phone or tablet by parsing its lowercased User-Agent with user-agent-utils;
 * the constructor sets both flags.
 */
package com.telbetix.webup.interactive.mobile;

import eu.bitwalker.useragentutils.DeviceType;
import eu.bitwalker.useragentutils.UserAgent;

/**
 * The device class of a browser, read from its User-Agent header.
 */
public class UAgentInfo {

	public boolean isMobilePhone;

	public boolean isTierTablet;

	private final String userAgent;

	public UAgentInfo(String userAgent, String httpAccept) {
		// A missing header becomes "", so parsing and getUserAgent never see null.
		this.userAgent = userAgent == null ? "" : userAgent.toLowerCase();
		DeviceType device = UserAgent.parseUserAgentString(this.userAgent).getOperatingSystem().getDeviceType();
		// Device type comes from the parsed operating system; computers and unknown devices leave
		// both flags false.
		isMobilePhone = device == DeviceType.MOBILE;
		isTierTablet = device == DeviceType.TABLET;
	}

	public boolean detectSmartphone() {
		return isMobilePhone;
	}

	public String getUserAgent() {
		return userAgent;
	}
}
