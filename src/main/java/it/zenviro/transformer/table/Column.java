package it.zenviro.transformer.table;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A table column: its code, header text, object class (type and parameter run together, as
 * "D8*YYMD"), length, I/O mode and extension attributes.
 */
public class Column implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String code;

	private String text = "";

	private String ogg = "";

	private String lun = "";

	private String io = "";

	private String fill = "";

	private String tip = "";

	/**
	 * Null until set, unlike the other strings, which are never null.
	 */
	private String columnFilterValue;

	private Map<String, String> extAttributes = Collections.emptyMap();

	public Column(String code) {
		this.code = code;
	}

	/** Reads the attributes Cod, Txt, Ogg, Lun, IO, Fill, Tip and Ext ("Name(value) ..."). */
	public static Column fromXml(Element e) {
		// A missing DOM attribute reads as "", so absent attributes leave empty strings.
		Column column = new Column(e.getAttribute("Cod"));
		column.setText(e.getAttribute("Txt"));
		column.setOgg(e.getAttribute("Ogg"));
		column.setLun(e.getAttribute("Lun"));
		column.setIO(e.getAttribute("IO"));
		column.setFill(e.getAttribute("Fill"));
		// Tip has no setter and is only set here.
		column.tip = e.getAttribute("Tip");
		// Without Ext the shared empty map stays, so every ext lookup, Tfk and Pfk included,
		// returns null.
		if (!e.getAttribute("Ext").isEmpty()) {
			column.extAttributes = AssigmentExecutor.compileAsNameValueMap(e.getAttribute("Ext"));
		}
		return column;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// Null becomes "", so the type checks below can call string methods on these fields
		// without a null check.
		this.text = text == null ? "" : text;
	}

	public String getOgg() {
		return ogg;
	}

	public void setOgg(String ogg) {
		this.ogg = ogg == null ? "" : ogg;
	}

	public String getLun() {
		return lun;
	}

	public void setLun(String lun) {
		this.lun = lun == null ? "" : lun;
	}

	public String getIO() {
		return io;
	}

	public void setIO(String io) {
		this.io = io == null ? "" : io;
	}

	public String getFill() {
		return fill;
	}

	public void setFill(String fill) {
		this.fill = fill == null ? "" : fill;
	}

	public String getTip() {
		return tip;
	}

	public String getColumnFilterValue() {
		return columnFilterValue;
	}

	public void setColumnFilterValue(String columnFilterValue) {
		this.columnFilterValue = columnFilterValue;
	}

	/** The column's object class as an object without code: type is the first two characters of Ogg. */
	public TelbetixObject getColumnObject() {
		// "D8*YYMD" gives type "D8" and parameter "*YYMD"; an Ogg of two characters or fewer is
		// all type, with an empty parameter.
		return ogg.length() <= 2 ? new TelbetixObject(ogg, "", "") : new TelbetixObject(ogg.substring(0, 2), ogg.substring(2), "");
	}

	public String getExtAttributeByName(String name) {
		return extAttributes.get(name);
	}

	/** The object type a search on this column looks for. */
	public String getTfk() {
		return getExtAttributeByName("SrcTfk");
	}

	public String getPfk() {
		return getExtAttributeByName("SrcPfk");
	}

	public boolean isHidden() {
		return "H".equals(io);
	}

	/** A column of graphic cells, whose codes style the cells that follow it: object class J4G. */
	public boolean isGColumn() {
		return "J4G".equals(ogg);
	}

	public boolean isDate() {
		// Matches any date class, such as "D8*YYMD".
		return ogg.startsWith("D8");
	}

	public boolean isNumber() {
		return ogg.startsWith("NR");
	}

	/** A column of plain text: no object class. */
	public boolean isTextObj() {
		return ogg.isEmpty();
	}

	@Override
	public String toString() {
		return code;
	}
}
