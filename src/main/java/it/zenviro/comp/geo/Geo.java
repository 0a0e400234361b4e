package it.zenviro.comp.geo;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A map: one marker a row of its table (see TelbetixGeoMarker), drawn as markers, lines, polygons,
 * circles or rectangles as its attribute MapType says (default mmMarkers), centred on the attributes
 * Lat and Lng or else on the first placed marker; FitBounds Yes fits the view to the markers.
 */
public class Geo extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	/** How the markers are drawn. */
	public enum MapType {
		mmMarkers, mmPolyline, mmPolygon, mmCircles, mmRectangles
	}

	private final List<TelbetixGeoMarker> markers = new ArrayList<>();

	public Geo(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		markers.clear();
		// Any structure other than a table leaves no markers.
		if (data instanceof TelbetixTable) {
			((TelbetixTable) data).getRows().forEach(r -> markers.add(new TelbetixGeoMarker(r)));
		}
	}

	public List<TelbetixGeoMarker> getMarkers() {
		return markers;
	}

	public MapType getType() {
		// The value must name a constant exactly, as in mmPolygon; valueOf throws on any other.
		return attr("MapType").isEmpty() ? MapType.mmMarkers : MapType.valueOf(attr("MapType").trim());
	}

	public boolean isFitBounds() {
		return flag("FitBounds");
	}

	public String getLatitude() {
		// The attribute is used as written; only when it is empty does the first placed marker
		// decide.
		return attr("Lat").isEmpty() ? String.valueOf(firstPlaced().getLatitude()) : attr("Lat");
	}

	public String getLongitude() {
		return attr("Lng").isEmpty() ? String.valueOf(firstPlaced().getLongitude()) : attr("Lng");
	}

	private TelbetixGeoMarker firstPlaced() {
		// A marker counts as placed when either coordinate is nonzero, so one at 0,0 is skipped.
		// With none placed, this falls back to a marker built from an empty row.
		return markers.stream().filter(m -> !m.getLatitude().equals(0.0) || !m.getLongitude().equals(0.0)).findFirst()
				.orElse(new TelbetixGeoMarker(new Row()));
	}
}
