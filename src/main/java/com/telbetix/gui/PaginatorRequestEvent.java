package com.telbetix.gui;

import it.zenviro.transformer.table.TelbetixTable;

/**
 * The request of the next page of a component's rows: the FUN that gives them.
 */
public class PaginatorRequestEvent<T> {

	private T comp;

	private TelbetixTable table;

	/**
	 * The FUN is kept as text, not parsed; a handler sends it to get the rows after those in
	 * table.
	 */
	private String fun;

	public T getComp() {
		return comp;
	}

	public void setComp(T comp) {
		this.comp = comp;
	}

	/** The rows shown so far. */
	public TelbetixTable getTable() {
		return table;
	}

	public void setTable(TelbetixTable table) {
		this.table = table;
	}

	public String getFun() {
		return fun;
	}

	public void setFun(String fun) {
		this.fun = fun;
	}
}
