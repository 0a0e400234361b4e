package com.telbetix.service.cache;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Typed;

/**
 * The FUNs of the session sent while caching is off, with the number of times each was sent.
 */
@SessionScoped
@Typed(FunNoCache.class)
public class FunNoCache extends FunCache {

	private static final long serialVersionUID = 1L;

	/** Records one more sending of that FUN. */
	public void sent(String fun, Object data) {
		// The first sending stores the FUN and counts it too, so every sending adds one hit. Only
		// the data of the first sending is kept.
		if (get(fun, true) == null) {
			put(fun, data);
			get(fun, true);
		}
	}
}
