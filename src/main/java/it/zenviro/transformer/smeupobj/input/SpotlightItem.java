package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;

/**
 * A suggestion of a spotlight field: a row of the service JB_00_10 (columns Ico, Sug, Inf, Var,
 * Par, StrIni, Tip). One with an Inf is a final value; the others lead to further suggestions.
 */
public class SpotlightItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SEP = "|";

	private String label;

	private String inf;

	private String strIni;

	private String par;

	private String var;

	public SpotlightItem(Row row) {
		label = code(row, "Sug");
		inf = code(row, "Inf");
		strIni = code(row, "StrIni");
		par = code(row, "Par");
		var = code(row, "Var");
	}

	/** The item of an id (label|inf), with nothing else. */
	public SpotlightItem(String id) {
		// The last separator splits the id, so a label may hold "|" but inf cannot. "a|b|c" gives
		// label "a|b" and inf "c"; an id without "|" gives the whole id as label and an empty inf.
		int sep = id.lastIndexOf(SEP);
		label = sep < 0 ? id : id.substring(0, sep);
		// strIni, par and var stay null on this path.
		inf = sep < 0 ? "" : id.substring(sep + 1);
	}

	private static String code(Row row, String column) {
		Cell cell = row.get(column);
		// A column missing from the row reads as "".
		return cell == null ? "" : cell.getTelbetixObject().getCodice();
	}

	/** Its label and its final value. */
	public String getId() {
		return label + SEP + inf;
	}

	public String getLabel() {
		return label;
	}

	public String getInf() {
		return inf;
	}

	public String getStrIni() {
		return strIni;
	}

	public String getPar() {
		return par;
	}

	public String getVar() {
		return var;
	}
}
