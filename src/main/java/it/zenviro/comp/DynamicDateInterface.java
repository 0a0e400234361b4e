package it.zenviro.comp;

/**
 * A component whose date fields may hold a dynamic date (a code such as &TODAY) instead of a date.
 */
public interface DynamicDateInterface {

	/** Whether the field holds a dynamic date now. */
	boolean isDynDateField(String fieldName);

	/** Turns the field from a date to a dynamic date, or back. */
	void switchDynDateField(String fieldName);
}
