package it.zenviro.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import it.zenviro.util.MapToStringConverter.Format;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The texts of saved field values, and the check of geographic positions. */
class MapToStringConverterTest {

	@Test
	void aposQuotesValuesAndDoublesTheirQuotes() {
		// A LinkedHashMap fixes the order of the fields in the text.
		Map<String, String> map = new LinkedHashMap<>();
		map.put("NAME", "L'Oreal (Paris)");
		map.put("CITY", "");
		MapToStringConverter converter = new MapToStringConverter();
		String text = converter.convert(map, Format.APOS);
		// APOS doubles a quote inside a value, leaves parentheses as they are, and writes an empty
		// value as ''.
		assertEquals("NAME='L''Oreal (Paris)' CITY=''", text);
		assertEquals(map, converter.convertBack(text, Format.APOS));
		assertEquals("NAME(L'Oreal (Paris)) CITY()", converter.convert(map, Format.PARENTHESIS));
		// PARENTHESIS keeps the balanced parentheses inside a value.
		assertEquals(map, converter.convertBack("NAME(L'Oreal (Paris)) CITY()", Format.PARENTHESIS));
	}

	@Test
	void geoPositionIsNormalisedOrRefused() {
		// The separator may be ";" or a space, and a decimal comma becomes a point. Surrounding
		// spaces are trimmed, and the result is always "lat,lon".
		assertEquals("45.4642,9.19", GeoPositionUtils.checkAndConvert(" 45.4642 ; 9.19 "));
		assertEquals("45.4642,9.19", GeoPositionUtils.checkAndConvert("45,4642 9,19"));
		assertEquals("", GeoPositionUtils.checkAndConvert(""));
		// Text that gives no valid position, such as 95,10 or a word, throws rather than returning
		// "".
		assertThrows(IllegalArgumentException.class, () -> GeoPositionUtils.checkAndConvert("95,10"));
		assertThrows(IllegalArgumentException.class, () -> GeoPositionUtils.checkAndConvert("north"));
	}
}
