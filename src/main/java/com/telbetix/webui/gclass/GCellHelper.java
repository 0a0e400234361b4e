package com.telbetix.webui.gclass;

import it.zenviro.transformer.smeupobj.TelbetixObject;

/**
 * The styles of G cells: the cells of a G column name, by their code, the style of the cells
 * after them.
 */
public final class GCellHelper {

	private GCellHelper() {
	}

	/** The name of the style a G cell's code names. */
	public static String getGCellStyleName(String codice) {
		// A null code gives "", which names no style.
		return codice == null ? "" : codice.trim();
	}

	/** The style a G cell gives the cells after it; null when it gives none. */
	public static String getPreviousGCellClass(TelbetixObject so) {
		// A null, empty or blank code gives no style, so the cells after it keep theirs.
		if (so == null || so.getCodice() == null || so.getCodice().trim().isEmpty()) {
			return null;
		}
		return getGCellStyleName(so.getCodice());
	}
}
