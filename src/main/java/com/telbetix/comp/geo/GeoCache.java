/*
 * Application-wide cache of geocoded coordinates keyed by address text, so repeated addresses skip
 * the geocoding service.
 */
package com.telbetix.comp.geo;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;

import org.primefaces.model.map.LatLng;

@ApplicationScoped
public class GeoCache {

	private Cache<String, LatLng> cache;

	@PostConstruct
	public void init() {
		// Keeps at most 10000 entries, each for 24 hours after it is written; get returns null
		// when an address is missing or expired.
		this.cache = CacheBuilder.newBuilder()
				.concurrencyLevel(4)
				.maximumSize(10000)
				.expireAfterWrite(24, TimeUnit.HOURS)
				.build();
	}
	
	public LatLng get(String address) {
		return this.cache.getIfPresent(address);
	}
	
	public void put(String address, LatLng latLng) {
		this.cache.put(address, latLng);
	}
	
}
