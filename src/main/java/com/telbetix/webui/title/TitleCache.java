/*
 * Session-scoped Guava cache from string keys to titles, capped at 1000 entries, with each entry
 * expiring 24 hours after it is written; init builds it after injection.
 */
package com.telbetix.webui.title;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;

@SessionScoped
public class TitleCache implements Serializable {

	private Cache<String, String> cache;

	@PostConstruct
	public void init() {
		cache = CacheBuilder.newBuilder()
				.concurrencyLevel(4)
				.maximumSize(1000)
				.expireAfterWrite(24, TimeUnit.HOURS)
				.build();
	}

	public String get(String key) {
		// Returns null on a miss or after expiry.
		return cache.getIfPresent(key);
	}

	public void put(String key, String title) {
		cache.put(key, title);
	}
}
