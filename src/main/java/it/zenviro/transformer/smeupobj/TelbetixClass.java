package it.zenviro.transformer.smeupobj;

import java.io.Serializable;

/**
 * The class of an object: its type and parameter.
 */
public class TelbetixClass implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String tipo = "";

	private String parametro = "";

	public TelbetixClass() {
	}

	public TelbetixClass(String tipo, String parametro) {
		setTipo(tipo);
		setParametro(parametro);
	}

	public String getTipo() {
		return tipo;
	}

	/**
	 * Null becomes "", so the joined forms below never hold "null".
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo == null ? "" : tipo;
	}

	public String getParametro() {
		return parametro;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro == null ? "" : parametro;
	}

	/** "T;P", the form an object's class takes in an object's canonical form. */
	public String getCanonicalForm() {
		// Type D8 with parameter *YYMD gives "D8;*YYMD"; toString adds a trailing ";".
		return tipo + ";" + parametro;
	}

	/** Type and parameter run together, as a column's object class: "D8*YYMD". */
	public String getClassObject() {
		return tipo + parametro;
	}

	@Override
	public TelbetixClass clone() {
		// Returns a new instance, so changes to the copy leave this one alone.
		return new TelbetixClass(tipo, parametro);
	}

	@Override
	public String toString() {
		return getCanonicalForm() + ";";
	}
}
