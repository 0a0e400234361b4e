/*
 * Session-scoped holder for what the hosting app reports about itself and its device, filled from
 * request parameters. updateAppProperties records the app version, scrolling support, the in-app
 * flag and the device identifiers. It also fires an UpdateAppProperties event with the in-app
 * value and, when scrolling is supported, adds a CSS class to the page body. updateDeviceProperty
 * separately records the platform, versions, model and manufacturer. Values stay for the whole
 * session until a later call overwrites them.
 */
package com.telbetix.user;

import java.io.Serializable;
import java.util.Map;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.event.Event;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Named
@SessionScoped
public class AppManager implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Request parameter names read by the two update methods. The first three and the three device
	 * identifiers belong to updateAppProperties; the remaining five belong to
	 * updateDeviceProperty.
	 */
	private static final String VERSION_PROPERTY = "mobup_version";
	private static final String SCROLL_PROPERTY = "webup_scrolling";
	private static final String INAPP_PROPERTY = "inapp";

	private static final String PLATFORM_PROPERTY = "platform";
	private static final String PLATFORM_VERSION_PROPERTY = "platformVersion";
	private static final String CORDOVA_VERSION_PROPERTY = "cordovaVersion";
	private static final String DEVICE_MODEL_PROPERTY = "deviceModel";
	private static final String DEVICE_MANUFACTURER_PROPERTY = "deviceManufacturer";

	private static final String DEVICE_ID_PROPERTY = "deviceId";
	private static final String DEVICE_NAME_PROPERTY = "deviceName";
	private static final String DEVICE_UID_PROPERTY = "deviceUid";

	@Inject
	@UpdateAppProperties
	private Event<String> inAppEvent;

	private boolean inApp;
	private boolean webupScrollingSupported;
	private String version;
	private String platform;
	private String platformVersion;
	private String cordovaVersion;
	private String deviceModel;
	private String deviceManufacturer;
	private String deviceId;
	private String deviceName;
	private String deviceUid;

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getPlatformVersion() {
		return platformVersion;
	}

	public void setPlatformVersion(String platformVersion) {
		this.platformVersion = platformVersion;
	}

	public String getCordovaVersion() {
		return cordovaVersion;
	}

	public void setCordovaVersion(String cordovaVersion) {
		this.cordovaVersion = cordovaVersion;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}

	public void setDeviceManufacturer(String deviceManufacturer) {
		this.deviceManufacturer = deviceManufacturer;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceUid() {
		return deviceUid;
	}

	public void setDeviceUid(String deviceUid) {
		this.deviceUid = deviceUid;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public boolean isWebupScrollingSupported() {
		return webupScrollingSupported;
	}

	public void setWebupScrollingSupported(boolean webupScrollingSupported) {
		this.webupScrollingSupported = webupScrollingSupported;
	}

	/**
	 * Aggiorno le proprietà che mi servono per il ciclo di vita dell'app
	 */
	public void updateAppProperties() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		// Parameters absent from the request become null, so each call overwrites earlier values
		// rather than keeping them.
		setVersion(params.get(VERSION_PROPERTY));
		// Missing or empty means false. Otherwise Boolean.parseBoolean applies, which is true only
		// for 'true' in any letter case, so 'yes' or '1' also give false.
		setWebupScrollingSupported(
				params.get(SCROLL_PROPERTY) == null || params.get(SCROLL_PROPERTY).isEmpty() ? false
						: Boolean.parseBoolean(params.get(SCROLL_PROPERTY)));
		setInApp(params.get(INAPP_PROPERTY) == null || params.get(INAPP_PROPERTY).isEmpty() ? false
				: Boolean.parseBoolean(params.get(INAPP_PROPERTY)));
		setDeviceId(params.get(DEVICE_ID_PROPERTY));
		setDeviceName(params.get(DEVICE_NAME_PROPERTY));
		setDeviceUid(params.get(DEVICE_UID_PROPERTY));

		// The raw parameter is sent. For inapp=TRUE observers receive 'TRUE' while the field holds
		// true; for inapp=1 they receive '1' while the field holds false.
		inAppEvent.fire(params.get(INAPP_PROPERTY) == null || params.get(INAPP_PROPERTY).isEmpty() ? "false"
				: params.get(INAPP_PROPERTY));
		if (isWebupScrollingSupported()) {
			// The script runs in the browser after this request and appends the class to whatever
			// the body already has.
			RequestContext.getCurrentInstance().execute("document.body.className += ' webupScrolling';");
		}
	}

	/**
	 * Aggiorno le proprietà del device
	 */
	public void updateDeviceProperty() {
		Map<String, String> params = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		// Only these five fields change here; version, flags and device identifiers stay as
		// updateAppProperties set them.
		setPlatform(params.get(PLATFORM_PROPERTY));
		setPlatformVersion(params.get(PLATFORM_VERSION_PROPERTY));
		setCordovaVersion(params.get(CORDOVA_VERSION_PROPERTY));
		setDeviceModel(params.get(DEVICE_MODEL_PROPERTY));
		setDeviceManufacturer(params.get(DEVICE_MANUFACTURER_PROPERTY));
	}

	public boolean isInApp() {
		return inApp;
	}

	public void setInApp(boolean inApp) {
		this.inApp = inApp;
	}

}
