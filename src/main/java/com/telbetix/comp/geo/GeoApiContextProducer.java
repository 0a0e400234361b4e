package com.telbetix.comp.geo;

import com.google.maps.GeoApiContext;
import com.google.maps.GeoApiContextBaseUrl;
import com.telbetix.data.Geo;
import com.telbetix.webup.config.WebUPConfig;

import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * The geocoding client of the application, made once: its key is the setting geoApiKey and, when
 * the setting geoApiBaseUrl is given, it asks that host instead of Google's; and the maps' script.
 */
@ApplicationScoped
public class GeoApiContextProducer {

	@Inject
	private WebUPConfig webUPConfig;

	private GeoApiContext context;

	@Produces
	@Geo
	public synchronized GeoApiContext getGeoApiContext() {
		if (context == null) {
			// A missing key setting gives an empty key, not null.
			GeoApiContext.Builder builder = new GeoApiContext.Builder().apiKey(webUPConfig.properties().getProperty("geoApiKey", "").trim());
			String baseUrl = webUPConfig.properties().getProperty("geoApiBaseUrl", "").trim();
			// An empty or blank base URL keeps the client's default host.
			context = (baseUrl.isEmpty() ? builder : GeoApiContextBaseUrl.override(builder, baseUrl)).build();
		}
		return context;
	}

	/** The address of the maps' script for the browser: the setting geoMapsScriptUrl, else Google's with the key. */
	@Produces
	@Named("geoMapsScriptUrl")
	public String getGeoMapsScriptUrl() {
		String url = webUPConfig.properties().getProperty("geoMapsScriptUrl", "").trim();
		// Without the setting, the default script address is used with the key appended.
		return url.isEmpty() ? "https://maps.googleapis.com/maps/api/js?key=" + webUPConfig.properties().getProperty("geoApiKey", "").trim() : url;
	}

	@PreDestroy
	public void shutdown() {
		// Null when the context was never asked for, so there is nothing to shut down.
		if (context != null) {
			context.shutdown();
		}
	}
}
