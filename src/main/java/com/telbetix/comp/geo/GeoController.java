/*
 * Builds a PrimeFaces map model from a Geo component's markers and turns selections on the map
 * into dynamism executions. getGeoModel picks one overlay kind from the component type and
 * geocodes address-only markers through geocode, which checks the shared GeoCache before calling
 * the geocoding service. The built model is kept on the component and reused. The selection
 * handlers fetch the component from the current UI component's attributes, gather its dynamisms
 * for the event, put the selected coordinates and the source marker's row into each one and run
 * it.
 */
package com.telbetix.comp.geo;

import com.google.maps.GeoApiContext;
import com.google.maps.GeocodingApi;
import com.google.maps.errors.ApiException;
import com.google.maps.model.GeocodingResult;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.data.Geo;

import it.zenviro.comp.geo.TelbetixGeoMarker;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.inject.Model;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;
import org.primefaces.event.map.OverlaySelectEvent;
import org.primefaces.event.map.PointSelectEvent;
import org.primefaces.model.map.Circle;
import org.primefaces.model.map.DefaultMapModel;
import org.primefaces.model.map.LatLng;
import org.primefaces.model.map.LatLngBounds;
import org.primefaces.model.map.MapModel;
import org.primefaces.model.map.Marker;
import org.primefaces.model.map.Polygon;
import org.primefaces.model.map.Polyline;
import org.primefaces.model.map.Rectangle;

@Model
public class GeoController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Implicit-variable keys for selected coordinates; for a rectangle the plain pair holds the
	 * north-east corner and the W pair the south-west one.
	 */
	private static final String GEO_LAT = "*GEO.LAT";
	private static final String GEO_LNG = "*GEO.LNG";
	// south-west corner
	private static final String GEO_LATW = "*GEO.LATW";
	private static final String GEO_LNGW = "*GEO.LNGW";
	
	/**
	 * Application-scoped, so geocoded addresses are shared across all requests.
	 */
	@Inject
	private GeoCache geoCache;
	
	@Inject @Geo
	private GeoApiContext geoApiContext;

	/**
	 * Fills in coordinates for address-only markers first, then reads the component's own
	 * latitude; getLongitude does the same.
	 */
	public String getLatitude(it.zenviro.comp.geo.Geo geo) throws ApiException, InterruptedException, IOException {
		this.calculateCoordinatesForAddress(geo);
		return geo.getLatitude();
	}

	public String getLongitude(it.zenviro.comp.geo.Geo geo) throws ApiException, InterruptedException, IOException {
		this.calculateCoordinatesForAddress(geo);
		return geo.getLongitude();
	}

	/**
	 * Only markers at exactly 0.0/0.0 with a non-empty address are geocoded, and the result is
	 * written back into the marker. A failed lookup is printed and leaves the marker at 0.0/0.0;
	 * an address with no results also yields 0.0/0.0.
	 */
	private void calculateCoordinatesForAddress(it.zenviro.comp.geo.Geo geo) { 
		for (TelbetixGeoMarker mark : geo.getMarkers()) {
			if (mark.getLatitude().equals(0.0) && mark.getLongitude().equals(0.0)) {
				if (null != mark.getAddress() && !mark.getAddress().isEmpty()) {
					try {
						LatLng latLng = geocode(mark.getAddress());
						mark.setLatitude(latLng.getLat());
						mark.setLongitude(latLng.getLng());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public MapModel getGeoModel(it.zenviro.comp.geo.Geo geo) throws ApiException, InterruptedException, IOException {

		// When the component already holds a model it is returned without rebuilding, so
		// geocoding, icon lookup and fitBounds do not run again.
		if (geo.getCache() != null) {
			return (MapModel) geo.getCache();
		}

		MapModel geoModel = new DefaultMapModel();
		geo.setCache(geoModel);

		// A type with no case below leaves the model empty.
		switch (geo.getType()) {
		case mmMarkers:
			for (TelbetixGeoMarker mark : geo.getMarkers()) {
				LatLng latLng = null;
				// 0.0/0.0 means no coordinates: the address is geocoded, and a failed lookup skips
				// the marker. Unlike calculateCoordinatesForAddress, the marker itself is not
				// updated.
				if (mark.getLatitude().equals(0.0) && mark.getLongitude().equals(0.0)) {
					if (null != mark.getAddress() && !mark.getAddress().isEmpty()) {
						try {
							latLng = geocode(mark.getAddress());
						} catch (Exception e) {
							e.printStackTrace();
							continue;
						} 
					}
				} 
				else {
					latLng = new LatLng(mark.getLatitude(), mark.getLongitude());
				}
				// latLng is still null here when a 0.0/0.0 marker has no address; such a marker is
				// skipped.
				if (null == latLng) {
					continue;
				}
				Marker m = new Marker(latLng, mark.getTitle());
				if (mark.getIcon() != null) {
					// The icon name is looked up as a JSF resource in the telbetixIcons library,
					// and its request path becomes the marker's icon URL.
					String iconUrl = FacesContext
							.getCurrentInstance()
							.getApplication()
							.getResourceHandler()
							.createResource(mark.getIcon(), "telbetixIcons")
							.getRequestPath();
					m.setIcon(iconUrl);
				}
				// Keeps the source marker so onOverlaySelect can pass its row to the dynamisms.
				m.setData(mark);
				geoModel.addOverlay(m);
			}
			// The client is asked to fit the map to its markers only when the flag is set and at
			// least one marker was added; the key names the map for the script.
			if (geo.isFitBounds() && null != geoModel.getMarkers() && !geoModel.getMarkers().isEmpty()){
				RequestContext.getCurrentInstance().execute("fitBounds('" + geo.getKey() + "')");
			}
			break;
		case mmPolyline:			
			// one polyline per marker group
			Map<String, Polyline> lines = new HashMap<>();
			// Markers with the same group extend one line in list order, and a null group is a key
			// like any other. Each marker restyles the line, so the group's last marker wins:
			// markers A1, A2, A3 make one three-point line with A3's color and opacity.
			// Coordinates are used as stored, without geocoding.
			for (TelbetixGeoMarker mark : geo.getMarkers()) {
				String group = mark.getGroup();
				Polyline polyline = lines.get(group);
				if (polyline == null) {
					polyline = new Polyline();
					lines.put(group, polyline);
					geoModel.addOverlay(polyline);
				}
				polyline.getPaths().add(new LatLng(mark.getLatitude(), mark.getLongitude()));
				polyline.setStrokeColor(mark.getFormattedStrokeColor());
				polyline.setStrokeOpacity(mark.getStrokeOpacity());
				polyline.setStrokeWeight(2);
			}
			break;
		case mmPolygon:
			// one polygon per marker group
			Map<String, Polygon> polygons = new HashMap<>();
			// Grouped like the polylines, with fill and stroke style also taken from the group's
			// last marker.
			for (TelbetixGeoMarker mark : geo.getMarkers()) {
				String group = mark.getGroup();
				Polygon polygon = polygons.get(group);
				if (polygon == null) {
					polygon = new Polygon();
					polygons.put(group, polygon);
					geoModel.addOverlay(polygon);
				}
				polygon.getPaths().add(new LatLng(mark.getLatitude(), mark.getLongitude()));
				polygon.setFillColor(mark.getFormattedFillColor());
				polygon.setStrokeColor(mark.getFormattedStrokeColor());
				polygon.setStrokeOpacity(mark.getStrokeOpacity());
				polygon.setFillOpacity(mark.getFillOpacity());
			}
			break;
		case mmCircles:
			for (TelbetixGeoMarker mark : geo.getMarkers()) {
				// The marker's value becomes the circle's radius.
				Circle circle = new Circle(new LatLng(mark.getLatitude(), mark.getLongitude()), mark.getValue());
				circle.setData(mark);
				circle.setFillColor(mark.getFormattedFillColor());
				circle.setStrokeColor(mark.getFormattedStrokeColor());
				circle.setStrokeOpacity(mark.getStrokeOpacity());
				circle.setFillOpacity(mark.getFillOpacity());
				geoModel.addOverlay(circle);
			}
			break;
		case mmRectangles:
			for (TelbetixGeoMarker mark : geo.getMarkers()) {
				LatLng coord1 = new LatLng(mark.getLatitude(), mark.getLongitude());
				// The marker's own coordinates are the north-east corner and its south-west fields
				// the other, matching the order LatLngBounds takes.
				LatLng coord2 = new LatLng(mark.getLatitudeSouthWest(), mark.getLongitudeSouthWest());
				Rectangle rect = new Rectangle(new LatLngBounds(coord1, coord2));
				rect.setData(mark);
				rect.setFillColor(mark.getFormattedFillColor());
				rect.setStrokeColor(mark.getFormattedStrokeColor());
				rect.setStrokeOpacity(mark.getStrokeOpacity());
				rect.setFillOpacity(mark.getFillOpacity());
				geoModel.addOverlay(rect);
			}
			break;
		}
		
		return geoModel;
	}
	
	/**
	 * Returns the cached point when present; otherwise it blocks on the geocoding service and
	 * takes the first result. No results give 0,0, which is cached too, so that address is not
	 * asked again until the entry expires. Exceptions propagate before put, so nothing is cached
	 * and the next call retries.
	 */
	private LatLng geocode(String address) throws ApiException, InterruptedException, IOException {
		LatLng latLng = this.geoCache.get(address);
		if (null == latLng) {
			GeocodingResult[] results = GeocodingApi.geocode(this.getGeoApiContext(), address).await();
			if (null != results && results.length > 0) {
				latLng = new LatLng(results[0].geometry.location.lat, results[0].geometry.location.lng);
			} else {
				latLng = new LatLng(0, 0);
			}
			this.geoCache.put(address, latLng);
		}
		return latLng;		
	}
	
	/**
	 * Runs the markerselect, then *ALL, then defaultevent dynamisms, each once, after setting the
	 * selected overlay's coordinates. Markers give their position and circles their center;
	 * rectangles give both corners. Polyline and polygon selections run nothing.
	 */
	public void onOverlaySelect(OverlaySelectEvent event) {
		it.zenviro.comp.geo.Geo geo = 
				(it.zenviro.comp.geo.Geo) UIComponent.getCurrentComponent(
						FacesContext.getCurrentInstance()
				).getAttributes().get("geoComp");

		List<Dynamism> dyn = geo.getDynamisms("markerselect");
		dyn.addAll(geo.getDynamisms("*ALL"));
		dyn.addAll(geo.getDynamisms("defaultevent"));
		if (event.getOverlay() instanceof Marker) {
			Marker m = (Marker) event.getOverlay();
			LatLng latlng = m.getLatlng();
			// Latitude and longitude are wrapped as TelbetixObject codes; only the latitude object
			// is passed to implicitVariables.
			TelbetixObject eventLat = new TelbetixObject(String.valueOf(latlng.getLat()));
			TelbetixObject eventLng = new TelbetixObject(String.valueOf(latlng.getLng()));
			dyn.forEach(dynamism -> {
				dynamism.implicitVariables(eventLat);
				dynamism.getImplicitVariables().put(GEO_LAT, eventLat.getCodice());
				dynamism.getImplicitVariables().put(GEO_LNG, eventLng.getCodice());
				if (m.getData() != null) {
					TelbetixGeoMarker sgm = (TelbetixGeoMarker) m.getData();
					dynamism.implicitVariables(sgm.getRow());
				}
				getDynamismManager().execute(dynamism);
			});
		} else if (event.getOverlay() instanceof Polyline) {
			// selection of polylines is not handled
		} else if (event.getOverlay() instanceof Polygon) {
			// selection of polygons is not handled
		} else if (event.getOverlay() instanceof Circle) {
			Circle c = (Circle) event.getOverlay();
			LatLng latlng =  c.getCenter();
			dyn.forEach(dynamism ->{
				// Unlike markers, circles put the center coordinates in as strings with no
				// TelbetixObject variables.
				dynamism.getImplicitVariables().put(GEO_LAT, String.valueOf(latlng.getLat()));
				dynamism.getImplicitVariables().put(GEO_LNG, String.valueOf(latlng.getLng()));
				if (c.getData() != null) {
					TelbetixGeoMarker sgm = (TelbetixGeoMarker) c.getData();
					dynamism.implicitVariables(sgm.getRow());
				}
				getDynamismManager().execute(dynamism);
			});
		} else if (event.getOverlay() instanceof Rectangle) {
			Rectangle r = (Rectangle) event.getOverlay();
			LatLngBounds bounds = r.getBounds();
			dyn.forEach(dynamism -> {
				dynamism.getImplicitVariables().put(GEO_LAT, String.valueOf(bounds.getNorthEast().getLat()));
				dynamism.getImplicitVariables().put(GEO_LNG, String.valueOf(bounds.getNorthEast().getLng()));
				dynamism.getImplicitVariables().put(GEO_LATW, String.valueOf(bounds.getSouthWest().getLat()));
				dynamism.getImplicitVariables().put(GEO_LNGW, String.valueOf(bounds.getSouthWest().getLng()));
				if (r.getData() != null) {
					TelbetixGeoMarker sgm = (TelbetixGeoMarker) r.getData();
					dynamism.implicitVariables(sgm.getRow());
				}
				getDynamismManager().execute(dynamism);
			});
		}
	}

	/**
	 * Like marker selection but for a click on the map itself: the click, *ALL and defaultevent
	 * dynamisms get the clicked point, with no marker row.
	 */
	public void onPointSelect(PointSelectEvent event) {
		it.zenviro.comp.geo.Geo geo = 
				(it.zenviro.comp.geo.Geo) UIComponent.getCurrentComponent(
						FacesContext.getCurrentInstance()
				).getAttributes().get("geoComp");

		List<Dynamism> dyn = geo.getDynamisms("click");
		dyn.addAll(geo.getDynamisms("*ALL"));
		dyn.addAll(geo.getDynamisms("defaultevent"));
		LatLng latlng = event.getLatLng();
		TelbetixObject eventLat = new TelbetixObject(String.valueOf(latlng.getLat()));
		TelbetixObject eventLng = new TelbetixObject(String.valueOf(latlng.getLng()));
		dyn.forEach(dynamism -> {
			dynamism.implicitVariables(eventLat);
			dynamism.getImplicitVariables().put(GEO_LAT, eventLat.getCodice());
			dynamism.getImplicitVariables().put(GEO_LNG, eventLng.getCodice());
			getDynamismManager().execute(dynamism);
		});
	}

	private GeoApiContext getGeoApiContext() {
		return geoApiContext;
	}
	
}
