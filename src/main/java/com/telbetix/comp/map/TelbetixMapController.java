/*
 * Backs a PrimeFaces map: after injection it builds a model holding three named markers, exposes a
 * map center as latitude and longitude strings, and records whichever marker the user selects so
 * the view can read it back.
 */
package com.telbetix.comp.map;

import com.telbetix.comp.api.ComponentController;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Model;

import org.primefaces.event.map.OverlaySelectEvent;
import org.primefaces.model.map.DefaultMapModel;
import org.primefaces.model.map.LatLng;
import org.primefaces.model.map.MapModel;
import org.primefaces.model.map.Marker;

@Model
public class TelbetixMapController extends ComponentController{

	private MapModel mapModel;
	/**
	 * Default center, kept as strings and replaceable through the setters before the view reads
	 * it.
	 */
	private String centerLat = "45.91294";
	private String centerLng = "9.46472";
	private Marker marker;

	@PostConstruct
	public void createMarkers() {
		this.mapModel = new DefaultMapModel();
		this.mapModel.addOverlay(new Marker(new LatLng(45.59641, 9.99725), "Site Alpha"));
		this.mapModel.addOverlay(new Marker(new LatLng(45.57135, 9.19338), "Site Beta"));
		this.mapModel.addOverlay(new Marker(new LatLng(46.32117, 9.40358), "Site Gamma"));

	}

	public String getCenterLat() {
		return centerLat;
	}

	public String getCenterLng() {
		return centerLng;
	}

	public MapModel getMapModel() {
		return mapModel;
	}

	public Marker getMarker() {
		return marker;
	}

	/**
	 * The cast assumes the selected overlay is a Marker, which holds for every overlay that
	 * createMarkers puts into the model.
	 */
	public void onMarkerSelect(OverlaySelectEvent event) {
		setMarker((Marker)event.getOverlay());
	}

	public void setCenterLat(String centerLat) {
		this.centerLat = centerLat;
	}

	public void setCenterLng(String centerLng) {
		this.centerLng = centerLng;
	}

	public void setMapModel(MapModel mapModel) {
		this.mapModel = mapModel;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	
}
