package it.zenviro.comp.gui;

import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

/**
 * A request to change the object of a FUN ("#"): the FUN, the object it had and the object being
 * chosen (by default the FUN's first object), and whether the FUN runs at once.
 */
public class Diesis implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean execute;

	private FUN fun;

	private TelbetixObject originalObject;

	private TelbetixObject object;

	public void setExecute(boolean execute) {
		this.execute = execute;
	}

	/** The FUN whose object changes; its first object becomes the one being chosen when none is set. */
	public void setFun(FUN fun) {
		this.fun = fun;
		// An object set before setFun is kept; only when none is set does the FUN's first object
		// take its place. A null fun throws NullPointerException.
		if (object == null) {
			object = fun.getTelbetixObjs(0);
		}
	}

	public void setOriginalObject(TelbetixObject originalObject) {
		this.originalObject = originalObject;
	}

	/** The object being chosen. */
	public TelbetixObject getObject() {
		return object;
	}

	public void setObject(TelbetixObject object) {
		this.object = object;
	}

	/** The path chosen for the field of a tree of objects: the code of the object being chosen. */
	public String getSelectedPath() {
		// Null when no object is being chosen.
		return object == null ? null : object.getCodice();
	}
}
