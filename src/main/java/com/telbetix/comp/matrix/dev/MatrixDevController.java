/*
 * Builds a fixed Matrix once per view and exposes it to pages as a named CDI bean. The Matrix gets
 * a three-column, three-row table and a setup whose EXB attributes set DftGroup to B, which is the
 * code of the table's second column.
 */
package com.telbetix.comp.matrix.dev;

import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.setup.SetupKey;
import it.zenviro.transformer.Service;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.Serializable;
import java.util.LinkedHashMap;

import javax.annotation.PostConstruct;
import javax.enterprise.inject.Produces;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
public class MatrixDevController implements Serializable {

	private static final long serialVersionUID = 1L;

	private Matrix mocked;

	@PostConstruct
	void init() {
		mocked = new Matrix();
		TelbetixTableImpl st = new TelbetixTableImpl();
		st.setService(new Service());
		initValues(st);
		Setup s = new Setup();
		// initSetup writes into the mocked field, so it must run after the Matrix is created above
		// or it fails with a NullPointerException.
		initSetup(s);
		mocked.setData(new UITelbetixTable(st));
	}

	private void initSetup(Setup setup) {
		setup.setAttributes(SetupKey.EXB, new LinkedHashMap<String, String>() {
			{
				put("DftGroup", "B");
			}
		});
		mocked.setSetup(setup);
	}

	/**
	 * Each column is stored in the columns map under its own code, and each row's keys A, B and C
	 * match those codes.
	 */
	private static void initValues(TelbetixTableImpl telbetixTable) {
		Column c = new Column("A");
		c.setOgg("NR");
		c.setLun("5;2");
		telbetixTable.getColumnsMap().put(c.getCode(), c);
		c = new Column("B");
		telbetixTable.getColumnsMap().put(c.getCode(), c);
		c = new Column("C");
		telbetixTable.getColumnsMap().put(c.getCode(), c);
		telbetixTable.addRow(new LinkedHashMap<String, TelbetixObject>() {
			{
				put("A", new TelbetixObject("NR;;1,00"));
				put("B", new TelbetixObject("b"));
				put("C", new TelbetixObject("1"));
			}
		});
		telbetixTable.addRow(new LinkedHashMap<String, TelbetixObject>() {
			{
				put("A", new TelbetixObject("NR;;2"));
				put("B", new TelbetixObject("a"));
				put("C", new TelbetixObject("2"));
			}
		});
		telbetixTable.addRow(new LinkedHashMap<String, TelbetixObject>() {
			{
				put("A", new TelbetixObject("NR;;4"));
				put("B", new TelbetixObject("b"));
				put("C", new TelbetixObject("3"));
			}
		});
	}

	/**
	 * As a named producer getter, the bean takes the default CDI name mockedTable and returns the
	 * same instance for the life of the view.
	 */
	@Produces
	@Named
	public Matrix getMockedTable() {
		return mocked;
	}

}
