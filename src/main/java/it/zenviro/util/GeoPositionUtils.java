package it.zenviro.util;

import java.math.BigDecimal;

/**
 * Checks the text of a geographic position: latitude and longitude in decimal degrees, separated
 * by a comma, a semicolon or blanks, decimals with a dot or a comma.
 */
public final class GeoPositionUtils {

	private GeoPositionUtils() {
	}

	/**
	 * The position written as "latitude,longitude"; the text itself when blank.
	 *
	 * @throws IllegalArgumentException when the text is not a position
	 */
	public static String checkAndConvert(String text) {
		if (text == null || text.trim().isEmpty()) {
			return text;
		}
		// Decimal commas break the first split. For example, "45,5 9,2" gives four parts, so the
		// retry splits only on semicolons and blanks, giving "45,5" and "9,2".
		String[] parts = text.trim().split("\\s*[,;\\s]\\s*");
		if (parts.length != 2) {
			parts = text.trim().split("\\s*[;\\s]\\s*");
		}
		if (parts.length != 2) {
			throw new IllegalArgumentException("Not a position: " + text);
		}
		// An unreadable number makes BigDecimal throw NumberFormatException, itself an
		// IllegalArgumentException.
		BigDecimal lat = new BigDecimal(parts[0].replace(',', '.'));
		BigDecimal lng = new BigDecimal(parts[1].replace(',', '.'));
		// The bounds are inclusive: 90 and -180 pass, while 90.0001 fails.
		if (lat.abs().compareTo(BigDecimal.valueOf(90)) > 0 || lng.abs().compareTo(BigDecimal.valueOf(180)) > 0) {
			throw new IllegalArgumentException("Out of range: " + text);
		}
		return lat.toPlainString() + "," + lng.toPlainString();
	}
}
