package it.zenviro.comp.geo;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;
import it.zenviro.util.TelbetixUtils;

import java.io.Serializable;

/**
 * A point of a map, read from the cells of a row by their column codes: LAT, LNG (0 when absent:
 * the ADDRESS is geocoded), ADDRESS, TITLE, ICON (an object "T;P;K"), GROUP (the line or polygon
 * it belongs to), FILLCOLOR and STROKECOLOR ("R255G000B000"), FILLOPACITY and STROKEOPACITY (0 to 1),
 * VALUE (a circle's radius in metres), LATW and LNGW (a rectangle's south-west corner).
 */
public class TelbetixGeoMarker implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Row row;

	private Double latitude;

	private Double longitude;

	public TelbetixGeoMarker(Row row) {
		this.row = row;
		// Latitude and longitude are read once, here. Later changes to the row's LAT or LNG cells
		// are not seen, while the setters can store a geocoded position. 0 stands for absent.
		this.latitude = number("LAT", 0);
		this.longitude = number("LNG", 0);
	}

	private String text(String code) {
		// Null when the cell, its object or its code is missing; the code is trimmed, so a code of
		// only blanks gives "".
		Cell cell = row.get(code);
		return cell == null || cell.getTelbetixObject() == null || cell.getTelbetixObject().getCodice() == null ? null
				: cell.getTelbetixObject().getCodice().trim();
	}

	private double number(String code, double absent) {
		String value = text(code);
		// Missing or blank text gives the default; any other text that is not a number makes
		// parseDouble throw NumberFormatException.
		return value == null || value.isEmpty() ? absent : Double.parseDouble(value);
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return text("ADDRESS");
	}

	public String getTitle() {
		return text("TITLE");
	}

	public String getIcon() {
		String icon = text("ICON");
		// An icon of only blanks counts as none, unlike the other texts, which can come back as
		// "".
		return icon == null || icon.isEmpty() ? null : icon;
	}

	public String getGroup() {
		return text("GROUP");
	}

	public String getFormattedFillColor() {
		return TelbetixUtils.getRGB(text("FILLCOLOR"));
	}

	public String getFormattedStrokeColor() {
		return TelbetixUtils.getRGB(text("STROKECOLOR"));
	}

	public double getFillOpacity() {
		// By default the fill is half transparent and the stroke opaque.
		return number("FILLOPACITY", 0.5);
	}

	public double getStrokeOpacity() {
		return number("STROKEOPACITY", 1);
	}

	public double getValue() {
		return number("VALUE", 0);
	}

	public double getLatitudeSouthWest() {
		return number("LATW", 0);
	}

	public double getLongitudeSouthWest() {
		return number("LNGW", 0);
	}

	public Row getRow() {
		return row;
	}
}
