/*
 * Holds the two titles of an answer's service header. They are read by fromXml from an element's
 * Titolo1 and Titolo2 attributes.
 */
package it.zenviro.transformer;

import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * The service header of an answer: its titles.
 */
public class Service implements Serializable {

	private static final long serialVersionUID = 1L;

	private String titolo1 = "";

	private String titolo2 = "";

	/**
	 * A missing attribute gives an empty title, because DOM getAttribute returns an empty string
	 * for it.
	 */
	public static Service fromXml(Element e) {
		Service service = new Service();
		service.setTitolo1(e.getAttribute("Titolo1"));
		service.setTitolo2(e.getAttribute("Titolo2"));
		return service;
	}

	public String getTitolo1() {
		return titolo1;
	}

	public void setTitolo1(String titolo1) {
		this.titolo1 = titolo1;
	}

	public String getTitolo2() {
		return titolo2;
	}

	public void setTitolo2(String titolo2) {
		this.titolo2 = titolo2;
	}
}
