/*
 * Helpers that turn a component's fun into selection lists. changeObjectFromList rewrites the
 * fun's first object into an object-list fun and runs it as a dynamism. getChangeFunComboValues
 * asks the gateway for the alternative funs of that object and turns the rows into combo entries,
 * each carrying its own action fun. getChangeObjectComboValues builds a code/description list for
 * an object's class from a table fun. The methods keep no state; results come only from the parsed
 * fun, the gateway calls and the object passed in.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixClass;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.TelbetixTable;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ChangeFunUtils {
	/**
	 * Executes the object list fun for the object of the component's fun
	 */
	public static void changeObjectFromList(TelbetixUIComponent c, DynamismManager dynamismManager) {
		FUN fun = new FUNParser().parse(c.getFun());
		// The clone is taken before the original's class and code are blanked, so so keeps the
		// full type, parameter and code for its canonical form and the implicit variables, while
		// the fun's first object is emptied.
		TelbetixObject so = fun.getTelbetixObjs(0).clone();
		so.setCodice("");
		fun.getTelbetixObjs(0).getTelbetixClass().setTipo("");
		fun.getTelbetixObjs(0).getTelbetixClass().setParametro("");
		fun.getTelbetixObjs(0).setCodice("");
		// The list template receives so's canonical form as its first argument and the text of the
		// stripped fun as its second.
		String listfun = MessageFormat.format(FunHelper.SCH_OBJ_LIST.getFun(), so.getCanonicalForm(), fun.toString());
		dynamismManager.execute(new Dynamism(c).implicitVariables(so).exec(listfun));
	}
	
	
	/**
	 * Build selection change fun combo fields
	 * 
	 * @param c
	 * @return changeFunComboList
	 */
	public static List<TelbetixObject> getChangeFunComboValues(BasicTelbetixUIComponent c, TelbetixServiceGateway telbetixServiceGateway, FunBuilder funBuilder) {
		List<TelbetixObject> changeFunComboList = new ArrayList<TelbetixObject>();

		FUN exec_fun = new FUNParser().parse(c.getFun());

		// Only the first object of the fun drives the combo; a fun without it has no other function to offer.
		TelbetixObject so = exec_fun.getTelbetixObjs(0);
		// When the fun has no first object, funTable stays null, the loop is skipped and the
		// result holds only the blank entry.
		TelbetixTable funTable = so == null ? null : telbetixServiceGateway.get(TelbetixTable.class,
				funBuilder.build(FunHelper.CHANGE_FUN_COMBO, new Object[] { so.getCanonicalForm(), so.getTipo() + so.getParametro() }));

		for (int i = 0; funTable != null && i < funTable.getRowCount(); i++) {

			// Column 0 of the returned table supplies the code and class of each alternative;
			// column 1 supplies its text.
			TelbetixObject telbetixObject = funTable.getColumnValuesByIndex(0).get(i);
			//Build azi combo
			String aziCombo = funBuilder.buildAsString(FunHelper.CHANGE_ACT_COMBO,
				new Object[] { so.getCanonicalForm(), telbetixObject.getCodice() });

			String codice = funTable.getColumnValuesByIndex(0).get(i).getCodice();
			// Rows whose code is blank after trimming are dropped.
			if (!"".equals(codice.trim())) {
				String testo = funTable.getColumnValuesByIndex(1).get(i).getCodice();

				TelbetixObject telbetixObj = new TelbetixObject();
				telbetixObj.setTelbetixClass(telbetixObject.getTelbetixClass());
				telbetixObj.setCodice(codice);
				telbetixObj.setTesto(testo);
				// The action-combo fun built for this row's code becomes the entry's exec.
				telbetixObj.setExec(aziCombo);
				
				changeFunComboList.add(telbetixObj);
			}
		}
		//Add first blank
		addFirstItem(changeFunComboList);
		
		//Set first value
		c.setChangeFunComboValue(changeFunComboList.get(0));
		return changeFunComboList;
	}
	
	/**
	 * Prepends an entry with empty text and no code at index 0. Because of it the list always has
	 * at least one element, so get(0) can serve as the default selection even when no row was
	 * kept.
	 */
	private static void addFirstItem(List<TelbetixObject> list) {
		TelbetixObject so = new TelbetixObject();
		so.setTesto("");
		list.add(0,so);
	}
	
	/**
	 * Build selection list
	 * 
	 * @param telbetixObject
	 * @param excludeBlanks - exclude blanks
	 * @return comboObjectsList
	 */
	public static List<TelbetixObject> getChangeObjectComboValues(TelbetixObject telbetixObject, boolean excludeBlanks, TelbetixServiceGateway telbetixServiceGateway) {
		//Verify object
		if (telbetixObject == null || telbetixObject.getTelbetixClass() == null)
			return null;

		//Check object type
		String type = telbetixObject.getTelbetixClass().getCanonicalForm();
		// A class whose canonical form is null, empty or just ";" (surrounding spaces allowed)
		// counts as no class and yields null.
		if (type == null || type.isEmpty() || ";".equals(type.trim()))
			return null;

		String comboFun = MessageFormat.format(FunHelper.COMBO_OBJ_LIST_LOA10.getFun(), type);

		// Type, parameter and code are inserted literally.
		comboFun = comboFun.replaceAll("\\[T1\\]", Matcher.quoteReplacement(telbetixObject.getTipo()));
		comboFun = comboFun.replaceAll("\\[P1\\]", Matcher.quoteReplacement(telbetixObject.getParametro()));
		comboFun = comboFun.replaceAll("\\[K1\\]", Matcher.quoteReplacement(telbetixObject.getCodice()));

		TelbetixTable t = telbetixServiceGateway.get(TelbetixTable.class, new FUNParser().parse(comboFun));
		
		// A table without columns gives null rather than an empty list. A table with columns but
		// no rows gives an empty list.
		if (t.getColumnCount() == 0) return null;
		
		
		List<TelbetixObject> telbetixObjectsList = new ArrayList<>();

		int colSize = t.getColumnCount();

		for (int i = 0; i < t.getRowCount(); i++) {

			int idx=0;
			// The code column is the first non-hidden column and the description column is the
			// next non-hidden one. For hidden, visible, hidden, visible this gives code 1 and
			// description 3. With fewer than two visible columns no row is added.
			while (idx < colSize && t.getColumn(idx).isHidden()) {
				idx++;
			}
			if (idx < colSize) {
				//Column index for code
				int idxcod = idx;
				String codice = t.getColumnValuesByIndex(idxcod).get(i).getCodice();
				
				//Column index for dec
				idx++;
				while (idx < colSize && t.getColumn(idx).isHidden()) {
					idx++;
				}
				if (idx < colSize) {
					int idxdes = idx;
					TelbetixObject soTemp = t.getColumnValuesByIndex(idxdes).get(i);
					String testo = "";
					// The description cell's text is used when it is non-blank; otherwise its code
					// stands in.
					if (soTemp.getTesto() != null && !soTemp.getTesto().trim().isEmpty()) {
						testo = soTemp.getTesto();
					} else {
						testo = soTemp.getCodice();
					}
					// Rows with both code and text blank are kept unless excludeBlanks is set.
					if ("".equals(codice.trim()) && "".equals(testo.trim()) && excludeBlanks)
						continue;
					// The entry's class comes from the code column cell, not from the description
					// cell.
					TelbetixClass telbetixClass = t.getColumnValuesByIndex(idxcod).get(i).getTelbetixClass();

					TelbetixObject so = new TelbetixObject();
					so.setTelbetixClass(telbetixClass);
					so.setCodice(codice);
					so.setTesto(testo);

					telbetixObjectsList.add(so);
				}
			}
		}
		return telbetixObjectsList;
	}
}
