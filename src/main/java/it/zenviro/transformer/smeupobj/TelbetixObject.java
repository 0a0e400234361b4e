package it.zenviro.transformer.smeupobj;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Objects;

import org.w3c.dom.Element;

/**
 * The atomic typed value: a type, a parameter and a code (its canonical form is "T;P;K"), with a
 * text and a few display attributes.
 */
public class TelbetixObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private static final String SEPARATOR = ";";

	private TelbetixClass telbetixClass = new TelbetixClass();

	private String codice = "";

	private String testo = "";

	private String exec;

	private String i;

	private String style;

	private String nome = "";

	private String leaf;

	private String grp = "";

	private boolean disableChangeListener;

	public TelbetixObject() {
	}

	/**
	 * From a canonical form "T;P;K": split at the first two ";" (the code may hold more); a
	 * string without ";" is a bare code.
	 */
	public TelbetixObject(String canonicalForm) {
		// A null form leaves an empty class and an empty code.
		if (canonicalForm == null) {
			return;
		}
		// The limit of 3 keeps extra ";" in the code: "CN;COL;A;B" gives code "A;B". "CN;" still
		// yields two parts, the second empty.
		String[] parts = canonicalForm.split(SEPARATOR, 3);
		if (parts.length == 3) {
			telbetixClass = new TelbetixClass(parts[0], parts[1]);
			setCodice(parts[2]);
		} else if (parts.length == 2) {
			telbetixClass = new TelbetixClass(parts[0], parts[1]);
		} else {
			// With no ";" at all, the whole string is the code and the class stays empty.
			setCodice(canonicalForm);
		}
	}

	public TelbetixObject(String tipo, String parametro, String codice) {
		telbetixClass = new TelbetixClass(tipo, parametro);
		setCodice(codice);
	}

	public TelbetixObject(TelbetixClass telbetixClass) {
		this.telbetixClass = telbetixClass == null ? new TelbetixClass() : telbetixClass;
	}

	/** A date object D8;*YYMD;yyyyMMdd. */
	public TelbetixObject(LocalDate date) {
		// BASIC_ISO_DATE writes yyyyMMdd, the pattern retrieveSimpleDateFormat gives for *YYMD.
		this("D8", "*YYMD", date.format(DateTimeFormatter.BASIC_ISO_DATE));
	}

	/** Reads the object attributes Tp, Pa, K, Txt, Exec, I, Style, Nome, Leaf, Grp of an element. */
	public static TelbetixObject fromXml(Element e) {
		// Absent attributes read as empty strings. Exec, I, Style and Leaf turn those into null;
		// the others keep "".
		TelbetixObject so = new TelbetixObject(e.getAttribute("Tp"), e.getAttribute("Pa"), e.getAttribute("K"));
		so.setTesto(e.getAttribute("Txt"));
		so.setNome(e.getAttribute("Nome"));
		so.setExec(emptyToNull(e.getAttribute("Exec")));
		so.setI(emptyToNull(e.getAttribute("I")));
		so.setStyle(emptyToNull(e.getAttribute("Style")));
		so.setLeaf(emptyToNull(e.getAttribute("Leaf")));
		so.setGrp(e.getAttribute("Grp"));
		return so;
	}

	private static String emptyToNull(String s) {
		return s == null || s.isEmpty() ? null : s;
	}

	public TelbetixClass getTelbetixClass() {
		return telbetixClass;
	}

	public void setTelbetixClass(TelbetixClass telbetixClass) {
		this.telbetixClass = telbetixClass;
	}

	public String getTipo() {
		return telbetixClass.getTipo();
	}

	public String getParametro() {
		return telbetixClass.getParametro();
	}

	public String getCodice() {
		return codice;
	}

	public void setCodice(String codice) {
		this.codice = codice == null ? "" : codice;
	}

	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo == null ? "" : testo;
	}

	public String getExec() {
		return exec;
	}

	public void setExec(String exec) {
		this.exec = exec;
	}

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public boolean hasI() {
		return i != null && !i.isEmpty();
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome == null ? "" : nome;
	}

	public String getLeaf() {
		return leaf;
	}

	public void setLeaf(String leaf) {
		this.leaf = leaf;
	}

	public String getGrp() {
		return grp;
	}

	public void setGrp(String grp) {
		this.grp = grp == null ? "" : grp;
	}

	public boolean isDisableChangeListener() {
		return disableChangeListener;
	}

	public void setDisableChangeListener(boolean disableChangeListener) {
		this.disableChangeListener = disableChangeListener;
	}

	/** The image name an object stands for: its code. */
	public String getImageName() {
		return codice;
	}

	/** "T;P;K". */
	public String getCanonicalForm() {
		return getTipo() + SEPARATOR + getParametro() + SEPARATOR + codice;
	}

	public boolean isDate() {
		return "D8".equals(getTipo());
	}

	public boolean isNumber() {
		return "NR".equals(getTipo());
	}

	public boolean isBoolean() {
		return "V2".equals(getTipo()) && "SI/NO".equals(getParametro());
	}

	/** A command button: an object of type J4 with parameter BTN. */
	public boolean isButton() {
		return "J4".equals(getTipo()) && "BTN".equals(getParametro());
	}

	/** A list object: type JL, whose code holds the canonical form of its first element. */
	public boolean isJLTelbetixObject() {
		return "JL".equals(getTipo());
	}

	public String getCanonicalFormFromJL() {
		return codice;
	}

	/** The code has a fourth ";" field, the configuration of the image badges. */
	public boolean objHasImageBadge() {
		// The limit of -1 keeps trailing empty fields, so "A;B;C;" has four fields and counts.
		return codice.split(SEPARATOR, -1).length > 3;
	}

	/**
	 * The code as a number: a comma is the decimal separator, and dots then only group
	 * thousands. An empty code is zero.
	 */
	public BigDecimal asNumber() {
		String c = codice.trim();
		if (c.isEmpty()) {
			return BigDecimal.ZERO;
		}
		// Dots are dropped only when a comma is present: "1.234,5" is 1234.5, while "1.5" stays
		// 1.5.
		if (c.contains(",")) {
			c = c.replace(".", "").replace(',', '.');
		}
		// A code that is not a number throws NumberFormatException.
		return new BigDecimal(c);
	}

	/** The number written as this object writes its code: comma as decimal separator. */
	public String bigDecimalToString(BigDecimal number) {
		// No grouping dots are written, so asNumber reads the result back: 1234.5 gives "1234,5".
		return number.toPlainString().replace('.', ',');
	}

	public Date asDate() {
		try {
			// Null when the code does not parse, including an empty code.
			return new SimpleDateFormat(retrieveSimpleDateFormat(this)).parse(codice);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date pattern of a date object's parameter; yyyyMMdd for *YYMD and by default. */
	public static String retrieveSimpleDateFormat(TelbetixObject so) {
		// *YYM has no day. Any other parameter, whether D8's own or not, falls back to yyyyMMdd.
		switch (so.getParametro()) {
			case "*DMYY":
				return "ddMMyyyy";
			case "*YYM":
				return "yyyyMM";
			default:
				return "yyyyMMdd";
		}
	}

	@Override
	public TelbetixObject clone() {
		try {
			// The shallow copy shares only immutable strings; the class is copied so the two
			// objects never share one.
			TelbetixObject copy = (TelbetixObject) super.clone();
			copy.telbetixClass = telbetixClass.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TelbetixObject)) {
			return false;
		}
		// Objects are equal when type, parameter and code match; text, name and the other
		// attributes are ignored. hashCode uses the same form.
		return getCanonicalForm().equals(((TelbetixObject) o).getCanonicalForm());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getCanonicalForm());
	}

	/** "(T;P;K)", the form an object takes in a FUN. */
	@Override
	public String toString() {
		return "(" + getCanonicalForm() + ")";
	}
}
