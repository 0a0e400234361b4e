package it.zenviro.comp;

/**
 * A component whose object fields may hold a dynamic object (a code such as $CURRENT) instead of
 * an object.
 */
public interface DynamicObjectInterface {

	/** Whether the field holds a dynamic object now. */
	boolean isDynObjField(String fieldName);

	/** Turns the field from an object to a dynamic object, or back. */
	void switchDynObjField(String fieldName);
}
