package com.telbetix.telbetix.connector.fun;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One FUN: F(component;service;method) followed by its sections: objects 1(T;P;K) to 9(..),
 * P(parameter), INPUT(..), SS(setup of the setup), SG(graphic setup), SP(setup parameter),
 * NOTIFY(targets separated by backslashes), G(graphic mode), CRO(..), and any other section kept
 * as it is.
 */
public class FUN implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String PARAMETRO = "P";
	static final String INPUT = "INPUT";
	static final String SETUP_SETUP = "SS";
	static final String SETUP_GRAFICO = "SG";
	static final String SETUP_PARAMETRO = "SP";
	static final String NOTIFY = "NOTIFY";
	static final String GRAPHIC_MODE = "G";
	static final String CRO = "CRO";

	/** The component of a virtual FUN: one that the application runs itself, on the page. */
	static final String VIRTUAL = "*VIRTUAL";

	/**
	 * These start empty rather than null, so isEmpty and toString work on a new FUN.
	 */
	private String programma = "";

	private String funzione = "";

	private String messaggio = "";

	/**
	 * The array is sparse: slots never set stay null and toString skips them.
	 */
	private TelbetixObject[] telbetixObjs = new TelbetixObject[0];

	/** The sections other than F and the objects, by name, in order. */
	private final Map<String, String> sections = new LinkedHashMap<>();

	/** The component: the first part of F(..). */
	public String getProgramma() {
		return programma;
	}

	public void setProgramma(String programma) {
		this.programma = programma;
	}

	/** The service: the second part of F(..). */
	public String getFunzione() {
		return funzione;
	}

	public void setFunzione(String funzione) {
		this.funzione = funzione;
	}

	/** The method: the third part of F(..). */
	public String getMessaggio() {
		return messaggio;
	}

	public void setMessaggio(String messaggio) {
		this.messaggio = messaggio;
	}

	/** The objects; index 0 holds object 1. */
	public TelbetixObject[] getTelbetixObjs() {
		return telbetixObjs;
	}

	/** The object at that index (0 is object 1); null when absent. */
	public TelbetixObject getTelbetixObjs(int i) {
		// Any index at or past the end gives null. A negative index throws.
		return i < telbetixObjs.length ? telbetixObjs[i] : null;
	}

	public void setTelbetixObjs(int i, TelbetixObject so) {
		if (i >= telbetixObjs.length) {
			// The array grows to fit. Setting index 4 on a FUN with no objects gives length 5,
			// with indexes 0 to 3 null.
			telbetixObjs = Arrays.copyOf(telbetixObjs, i + 1);
		}
		telbetixObjs[i] = so;
	}

	String getSection(String name) {
		return sections.get(name);
	}

	void setSection(String name, String value) {
		// A null value removes the section, so toString no longer writes it. Setting a name again
		// keeps its first position in the order.
		if (value == null) {
			sections.remove(name);
		} else {
			sections.put(name, value);
		}
	}

	public String getParametro() {
		return getSection(PARAMETRO);
	}

	public void setParametro(String parametro) {
		setSection(PARAMETRO, parametro);
	}

	public String getInput() {
		return getSection(INPUT);
	}

	public void setInput(String input) {
		setSection(INPUT, input);
	}

	public String getSetupSetup() {
		return getSection(SETUP_SETUP);
	}

	public void setSetupSetup(String setupSetup) {
		// For SS, SG and NOTIFY an empty value counts as absent, so no empty SS() is written. P,
		// INPUT and CRO keep an empty value.
		setSection(SETUP_SETUP, setupSetup == null || setupSetup.isEmpty() ? null : setupSetup);
	}

	public String getSetupGrafico() {
		return getSection(SETUP_GRAFICO);
	}

	public void setSetupGrafico(String setupGrafico) {
		setSection(SETUP_GRAFICO, setupGrafico == null || setupGrafico.isEmpty() ? null : setupGrafico);
	}

	public String getSetupParametro() {
		return getSection(SETUP_PARAMETRO);
	}

	public String getNotify() {
		return getSection(NOTIFY);
	}

	public void setNotify(String notify) {
		setSection(NOTIFY, notify == null || notify.isEmpty() ? null : notify);
	}

	public String getGraphicMode() {
		return getSection(GRAPHIC_MODE);
	}

	public void setCro(String cro) {
		setSection(CRO, cro);
	}

	/** A FUN that the page runs itself (F(*VIRTUAL;action;parameter)) rather than the provider. */
	public boolean isVirtual() {
		// Only the exact component text *VIRTUAL counts, compared with case.
		return VIRTUAL.equals(programma);
	}

	/** The parameter of a virtual FUN: its method part. */
	public String getVirtualFUNParam() {
		// This is the same field as getMessaggio.
		return messaggio;
	}

	/** A FUN with no component, service and method. */
	public boolean isEmpty() {
		// Objects and sections don't count, so a FUN holding only P(..) is empty.
		return programma.isEmpty() && funzione.isEmpty() && messaggio.isEmpty();
	}

	/** The FUN text. */
	@Override
	public String toString() {
		// The F section always comes first, even when empty: programma "A", funzione "B",
		// messaggio "" give "F(A;B;)".
		StringBuilder sb = new StringBuilder("F(").append(programma).append(';').append(funzione).append(';')
				.append(messaggio).append(')');
		for (int i = 0; i < telbetixObjs.length; i++) {
			if (telbetixObjs[i] != null) {
				// i + 1 turns the index back into the object number, so index 0 is written as 1
				// followed by the object's own text.
				sb.append(' ').append(i + 1).append(telbetixObjs[i]);
			}
		}
		// Sections always follow the objects, in the order they were set. So "F(A;B;C) P(x) 1(..)"
		// is written back with 1(..) before P(x).
		sections.forEach((name, value) -> sb.append(' ').append(name).append('(').append(value).append(')'));
		return sb.toString();
	}
}
