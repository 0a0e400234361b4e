package it.zenviro.transformer.table;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;

/**
 * One cell of a row: an object.
 */
public class Cell implements Serializable {

	private static final long serialVersionUID = 1L;

	private final TelbetixObject telbetixObject;

	/** The cell's own column attributes (its extension: search and editing); empty when it has none. */
	private final Column cellCmp = new Column("");

	/**
	 * The object is kept as given; toString reads it, so a null object fails there.
	 */
	public Cell(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public Column getCellCmp() {
		return cellCmp;
	}

	@Override
	public String toString() {
		// The canonical form, not just the code.
		return telbetixObject.getCanonicalForm();
	}
}
