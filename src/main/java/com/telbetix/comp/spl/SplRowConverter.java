package com.telbetix.comp.spl;

import it.zenviro.comp.spl.SpotLight;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

import java.util.HashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter(value = "splRowConverter")
public class SplRowConverter implements Converter {
	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		SpotLight spl = (SpotLight) component.getAttributes().get("spl");

		// Looks for a hint row whose output cell code, or the text getAsString gives for it (the value
		// the page posts for a chosen hint), equals the submitted value; the first match wins.
		if (value != null && spl.getHintsTable() != null) {
			for (Row row : spl.getHintsTable().getRows()) {
				if (row.get(spl.getHintsOut()) != null && (value.equals(row.get(spl.getHintsOut()).getTelbetixObject().getCodice())
						|| !value.isEmpty() && value.equals(getAsString(context, component, row)))) {
					spl.setSearchValue(value);
					return row;
				}
			}
		}

		// se lo trovo nella tabella lo restituisco da li', altrimenti torno una row
		// fittizia che contiene solo il codice
		final Map<String, TelbetixObject> row = new HashMap<>();
		// A null value is stored as an empty code, so the fallback row always has a cell under the
		// row output key.
		row.put(spl.getSplRowOut(), new TelbetixObject("", "", value == null ? "" : value));
		spl.setSearchValue(value);
		return new Row(row);
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// The lookup reads the hints output column, not the row output key used by the fallback
		// row in getAsObject.
		SpotLight spl = (SpotLight) component.getAttributes().get("spl");

		Row row = ((Row) value);

		Cell cell = row.get(spl.getHintsOut());

		// Shows the text when present, else the code; a row without that cell shows as empty.
		if (cell != null) {
			return cell.getTelbetixObject().getTesto() != null ? cell.getTelbetixObject().getTesto()
					: cell.getTelbetixObject().getCodice();
		}
		return "";
	}
}
