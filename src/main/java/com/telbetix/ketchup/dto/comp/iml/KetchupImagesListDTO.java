package com.telbetix.ketchup.dto.comp.iml;

import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON of an image list for its web component: its images.
 */
public class KetchupImagesListDTO {

	/** An image: its object, the URL of its picture, its text, whether it can't be selected. */
	public static class Image {

		/**
		 * Kept as passed; disabled true means the image can't be selected.
		 */
		private final KetchupObjDTO obj;

		private final String src;

		private final String text;

		private final boolean disabled;

		public Image(KetchupObjDTO obj, String src, String text, boolean disabled) {
			this.obj = obj;
			this.src = src;
			this.text = text;
			this.disabled = disabled;
		}

		public KetchupObjDTO getObj() {
			return obj;
		}

		public String getSrc() {
			return src;
		}

		public String getText() {
			return text;
		}

		public boolean isDisabled() {
			return disabled;
		}
	}

	private final String key;

	/**
	 * Starts empty and is returned live: images are added through getData.
	 */
	private final List<Image> data = new ArrayList<>();

	public KetchupImagesListDTO(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public List<Image> getData() {
		return data;
	}
}
