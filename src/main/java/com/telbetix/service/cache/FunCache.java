package com.telbetix.service.cache;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.enterprise.context.SessionScoped;

/**
 * The answers of the session's FUNs kept while caching is on, by FUN text.
 */
@SessionScoped
public class FunCache implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A ConcurrentHashMap, so concurrent requests of the session can read and write it without a
	 * lock.
	 */
	private final Map<String, CacheElement> elements = new ConcurrentHashMap<>();

	private long missCount;

	public Set<String> keySet() {
		// This is the live key view: removing a key through it removes its element.
		return elements.keySet();
	}

	/** The element of that FUN, null when absent; a hit is counted when asked. */
	public CacheElement get(String fun, boolean countHit) {
		CacheElement element = elements.get(fun);
		if (element != null && countHit) {
			element.hit();
		}
		return element;
	}

	public void put(String fun, Object data) {
		// A put replaces any element of that FUN, so its hit count starts again at 0.
		elements.put(fun, new CacheElement(fun, data));
	}

	public void clear() {
		// Only the elements go; the miss count stays until resetMissCount.
		elements.clear();
	}

	public long getMissCount() {
		return missCount;
	}

	public void incrementMissCount() {
		missCount++;
	}

	public void resetMissCount() {
		missCount = 0;
	}
}
