/*
 * Builds an add-to-list FUN from table data or from a list of objects and runs it as a dynamism on
 * the given component. MessageFormat fills the FunHelper.ADD_TO_LIST template with an object type,
 * a column code and the input string built by MultiSelectionHelper.
 */
package com.telbetix.comp;

import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunHelper;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.matrix.MultiSelectionHelper;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Model
public class AddToListController implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(AddToListController.class);
	
	@Inject
	private Instance<DynamismManager> dynamismManager;
	
	public DynamismManager getDynamismManager() {
		return dynamismManager.get();
	}
		
	public void handleFromToolbar(TelbetixDataComponent m) {
		// The column used is the one named by the component's row object.
		addToListFromColumn(m, m.getData().getColumnByName(m.getRowObject()));
	}
	
	public void addToListFromColumn(TelbetixDataComponent m, Column column) {
		String input;
		// Selected rows take priority; with no selection, or a null one, every row of the data is
		// sent.
		if (m.getSelectedRows() != null && !m.getSelectedRows().isEmpty()) {
			input = MultiSelectionHelper.getInputForAddToList(m.getSelectedRows(), column.getCode());
		} else {
			input = MultiSelectionHelper.getInputForAddToList(m.getData().getRows(), column.getCode());
		}
		LOGGER.info("Resulting input is: {}", input);
		
		String fun = MessageFormat.format(FunHelper.ADD_TO_LIST.getFun(), column.getOgg(), column.getCode(), input);
		LOGGER.info("Resulting fun is: {}", fun);
		
		getDynamismManager().execute(new Dynamism(m).exec(fun));
	}
	
	public void addToList(TelbetixUIComponent c, List<TelbetixObject> objects ) {
		// Null, empty or invalid lists are ignored and nothing runs.
		if (null != objects && !objects.isEmpty() && MultiSelectionHelper.validateObjectsClass(objects)) {
			String input = MultiSelectionHelper.getInputForAddToList(objects);
			LOGGER.info("Resulting input is: {}", input);
		
			// Type and parameter of the first object stand for the whole list, and the column-code
			// argument is left empty.
			String fun = MessageFormat.format(FunHelper.ADD_TO_LIST.getFun(), objects.get(0).getTipo() + objects.get(0).getParametro(), "", input );
			LOGGER.info("Resulting fun is: {}", fun);
		
			getDynamismManager().execute(new Dynamism(c).exec(fun));
		}
	}
	
}
