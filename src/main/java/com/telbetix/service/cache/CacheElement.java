package com.telbetix.service.cache;

import java.io.Serializable;

/**
 * The answer of one FUN kept by a cache, with the number of times it was asked for.
 */
public class CacheElement implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fun;

	private final Object data;

	/**
	 * Starts at 0. hit() is package-private, so only the cache classes raise it.
	 */
	private long hitCount;

	public CacheElement(String fun, Object data) {
		this.fun = fun;
		this.data = data;
	}

	public String getFun() {
		return fun;
	}

	public Object getData() {
		return data;
	}

	public long getHitCount() {
		return hitCount;
	}

	void hit() {
		hitCount++;
	}
}
