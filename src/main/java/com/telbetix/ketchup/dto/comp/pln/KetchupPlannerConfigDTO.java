/*
 * Exposes a planner's view state through getters only, with no setters and only the default
 * constructor, so values can reach its fields only by writing them directly. Every field is a
 * wrapper type that stays null when the client leaves it out.
 */
package com.telbetix.ketchup.dto.comp.pln;

/**
 * The view state a planner's client sends to be kept (JSON).
 */
public class KetchupPlannerConfigDTO {

	private Boolean showSecondaryDates;

	private String viewMode;

	private String detailFilter;

	private String taskFilter;

	private Integer detailInitialScrollX;

	private Integer detailInitialScrollY;

	private Integer taskInitialScrollX;

	private Integer taskInitialScrollY;

	/**
	 * Returns a Boolean that may be null, so unboxing it needs a null check first.
	 */
	public Boolean isShowSecondaryDates() {
		return showSecondaryDates;
	}

	public String getViewMode() {
		return viewMode;
	}

	public String getDetailFilter() {
		return detailFilter;
	}

	public String getTaskFilter() {
		return taskFilter;
	}

	public Integer getDetailInitialScrollX() {
		return detailInitialScrollX;
	}

	public Integer getDetailInitialScrollY() {
		return detailInitialScrollY;
	}

	public Integer getTaskInitialScrollX() {
		return taskInitialScrollX;
	}

	public Integer getTaskInitialScrollY() {
		return taskInitialScrollY;
	}
}
