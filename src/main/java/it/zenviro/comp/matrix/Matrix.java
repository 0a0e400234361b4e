package it.zenviro.comp.matrix;

import it.zenviro.comp.TelbetixDataComponent;

public class Matrix extends TelbetixDataComponent {

	private static final long serialVersionUID = 1L;

	public Matrix() {
		super();
	}

	public Matrix(String key) {
		super(key);
	}
}
