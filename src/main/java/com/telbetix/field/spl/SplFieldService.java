/*
 * Answers spotlight queries for service "JB_00_10" from a fixed three-level set of sample
 * suggestions. getTelbetixTable always defines the seven columns first. It then picks which rows
 * to add from the typed code in the first object and from the StrIni value in the FUN input. Top
 * and middle rows carry no Inf and set StrIni equal to their suggestion text, so selecting one
 * searches again with that text. Leaf rows carry an Inf code that marks a final value.
 */
package com.telbetix.field.spl;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;
import com.telbetix.service.Function;
import com.telbetix.service.Service;
import com.telbetix.service.ServiceDescription;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

@ServiceDescription("Query spotlight field")
@Service("JB_00_10")
public class SplFieldService implements Serializable {

	private static final long serialVersionUID = 1l;

	private static final String ICO = "Ico";
	private static final String SUG = "Sug";
	private static final String INF = "Inf";
	private static final String VAR = "Var";
	private static final String PAR = "Par";
	private static final String STRINI = "StrIni";
	private static final String TIP = "Tip";
	
	/**
	 * The four columns with IO "H" are Var, Par, StrIni and Tip; the rows below fill only Ico,
	 * Sug, StrIni and, for leaves, Inf.
	 */
	private static void initColumns(TelbetixTable t) {
		Column c = new Column(ICO);
		c.setIO("O");
		c.setText("I");
		c.setOgg("J4ICO");
		t.getColumnsMap().put(c.getCode(), c);

		c = new Column(SUG);
		c.setIO("O");
		c.setText("Suggerimento");
		t.getColumnsMap().put(c.getCode(), c);

		c = new Column(INF);
		c.setIO("O");
		c.setText("Info");
		t.getColumnsMap().put(c.getCode(), c);

		c = new Column(VAR);
		c.setIO("H");
		c.setText("Variabili funzione");
		t.getColumnsMap().put(c.getCode(), c);

		c = new Column(PAR);
		c.setIO("H");
		c.setText("Parametri nuova chiamata");
		t.getColumnsMap().put(c.getCode(), c);
		
		c = new Column(STRINI);
		c.setIO("H");
		c.setText("String before");
		t.getColumnsMap().put(c.getCode(), c);
		
		c = new Column(TIP);
		c.setIO("H");
		c.setText("Tipo suggerimento");
		t.getColumnsMap().put(c.getCode(), c);
	}

	/**
	 * The single top-level row is offered for a query starting with "svi"; its StrIni makes the
	 * next search return the three middle rows.
	 */
	private static void initSviRows(TelbetixTable t) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;OG;CN;COL"));
		row.put(SUG, new TelbetixObject(";;Sviluppo"));
		row.put(STRINI, new TelbetixObject(";;Sviluppo"));
		t.addRow(row);
	}
	
	/**
	 * Middle level: each row's StrIni is its own label and selects one case of the switch in
	 * getTelbetixTable.
	 */
	private static void initRows(TelbetixTable t) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;OG;CN;COL"));
		row.put(SUG, new TelbetixObject(";;Sviluppo Erbusco"));
		row.put(STRINI, new TelbetixObject(";;Sviluppo Erbusco"));
		t.addRow(row);

		row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;OG;CN;COL"));
		row.put(SUG, new TelbetixObject(";;Sviluppo Paderno"));
		row.put(STRINI, new TelbetixObject(";;Sviluppo Paderno"));
		t.addRow(row);

		row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;OG;CN;COL"));
		row.put(SUG, new TelbetixObject(";;Sviluppo Torino"));
		row.put(STRINI, new TelbetixObject(";;Sviluppo Torino"));
		t.addRow(row);
	}

	/**
	 * Leaf rows: Inf holds the code that, once picked, fires the field event instead of a new
	 * search.
	 */
	private static void initErbRows(TelbetixTable t) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;CN;COL;BIAALD"));
		row.put(INF, new TelbetixObject(";;BIAALD"));
		row.put(SUG, new TelbetixObject(";;Aldo Bianchi"));
		row.put(STRINI, new TelbetixObject(";;Aldo Bianchi"));
		t.addRow(row);

		row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;CN;COL;VERBRU"));
		row.put(INF, new TelbetixObject(";;VERBRU"));
		row.put(SUG, new TelbetixObject(";;Bruno Verdi"));
		row.put(STRINI, new TelbetixObject(";;Bruno Verdi"));
		t.addRow(row);

		row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;CN;COL;NERCAR"));
		row.put(INF, new TelbetixObject(";;NERCAR"));
		row.put(SUG, new TelbetixObject(";;Carla Neri"));
		row.put(STRINI, new TelbetixObject(";;Carla Neri"));
		t.addRow(row);
	}

	private static void initPadRows(TelbetixTable t) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;CN;COL;GIADAR"));
		row.put(INF, new TelbetixObject(";;GIADAR"));
		row.put(SUG, new TelbetixObject(";;Dario Gialli"));
		row.put(STRINI, new TelbetixObject(";;Dario Gialli"));
		t.addRow(row);
	}

	private static void initTorRows(TelbetixTable t) {
		Map<String, TelbetixObject> row = new LinkedHashMap<>();
		row.put(ICO, new TelbetixObject("J4;ICO;CN;COL;BLUELE"));
		row.put(INF, new TelbetixObject(";;BLUELE"));
		row.put(SUG, new TelbetixObject(";;Elena Blu"));
		row.put(STRINI, new TelbetixObject(";;Elena Blu"));
		t.addRow(row);
	}
	
	@Function
	public TelbetixTable getTelbetixTable(FUN f) {
		TelbetixTable t = new TelbetixTableImpl();
		initColumns(t);

		// The first object carries the typed query as its code, as the controller builds it; a
		// missing or empty code returns the columns with no rows.
		TelbetixObject obj = f.getTelbetixObjs(0);
		
		if(obj == null || obj.getCodice() == null || obj.getCodice().isEmpty()) {
			return t;
		}
		
		// The INPUT text is compiled into assignments; without a StrIni assignment the table stays
		// empty.
		AssignmentList st = AssigmentExecutor.compile(f.getInput());
		VariableAssignment strIniVa = st.getAssignment(STRINI);
		
		if(strIniVa != null) {
			String strIni = strIniVa.getVariableValue().getValue();
			
			// An empty StrIni means a first search: "SVI", "svi" and "Sviluppo X" all get the
			// top-level row, and anything else gets none.
			if(strIni.isEmpty()) {
				if(queryIsSvi(obj)) {
					initSviRows(t);
				}
			} else {
				// The match is exact and case-sensitive: query "Sviluppo" with StrIni "Sviluppo"
				// lists the three middle rows. Query "sviluppo" with the same StrIni falls through
				// to the prefix test and gets the top row again.
				if(strIni.equals(obj.getCodice())) {
					switch(strIni) {
						case "Sviluppo" :
						initRows(t);
						break;
						case "Sviluppo Erbusco" :
							initErbRows(t);
							break;
						case "Sviluppo Paderno" :
							initPadRows(t);
							break;
						case "Sviluppo Torino" :
							initTorRows(t);
							break;
						// A StrIni equal to the query but not one of these four labels yields no
						// rows, even when the query starts with "svi".
						default : break;
					}
				} else {
					if(queryIsSvi(obj)) {
						initSviRows(t);
					}
				}
			}
		}
		return t;
	}
	
	
	private static boolean queryIsSvi(TelbetixObject obj) {
		// Only the query is lower-cased, so the prefix test ignores case.
		return obj.getCodice().toLowerCase().startsWith("svi");
	}
}
