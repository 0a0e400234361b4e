package com.google.maps;

/**
 * Sets the host a geocoding client asks: GeoApiContext.Builder keeps that setter to its package.
 */
public final class GeoApiContextBaseUrl {

	private GeoApiContextBaseUrl() {
	}

	/**
	 * Returns what baseUrlOverride returns, so further builder calls can chain.
	 */
	public static GeoApiContext.Builder override(GeoApiContext.Builder builder, String baseUrl) {
		return builder.baseUrlOverride(baseUrl);
	}
}
