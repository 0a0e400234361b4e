/*
 * A session-scoped holder of two string-keyed maps, one of image URLs and one of image search path
 * lists. Callers read and change the live maps directly through the getters.
 */
package com.telbetix.img;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.enterprise.context.SessionScoped;

@SessionScoped
public class ImageStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private Map<String, String> imageCache;
	private Map<String, List<ImageSearchPathInfo>> imageSearchPathInfoStore;

	@PostConstruct
	public void init() {
		// The maps exist only once the container has called init.
		imageCache = new HashMap<>();
		imageSearchPathInfoStore = new HashMap<>();
	}

	public Map<String, String> getImageCache() {
		return imageCache;
	}

	public Map<String, List<ImageSearchPathInfo>> getImageSearchPathInfoStore() {
		return imageSearchPathInfoStore;
	}

}
