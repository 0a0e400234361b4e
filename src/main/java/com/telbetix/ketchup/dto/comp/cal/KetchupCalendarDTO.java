package com.telbetix.ketchup.dto.comp.cal;

import com.telbetix.ketchup.dto.comp.mat.KetchupDataTableDTO;

/**
 * The JSON of a calendar for its web component: its key and its table of events.
 */
public class KetchupCalendarDTO {

	/**
	 * Set once from the constructor and read through the getters.
	 */
	private final String key;

	private final KetchupDataTableDTO data;

	public KetchupCalendarDTO(String key, KetchupDataTableDTO data) {
		this.key = key;
		this.data = data;
	}

	public String getKey() {
		return key;
	}

	public KetchupDataTableDTO getData() {
		return data;
	}
}
