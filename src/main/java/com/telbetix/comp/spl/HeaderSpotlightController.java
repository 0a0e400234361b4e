/*
 * Specialises the spotlight controller for a header spotlight that remembers the last text typed.
 * An empty query clears the spotlight's variables, hints, row value and search value without
 * calling the server. After a command runs, the same state is cleared so the field starts empty.
 */
package com.telbetix.comp.spl;

import it.zenviro.comp.spl.HeaderSpotlight;
import it.zenviro.comp.spl.SpotLight;
import it.zenviro.transformer.table.Row;

import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Named("headerSpotlightController")
@RequestScoped
public class HeaderSpotlightController extends SpotlightController {

	/**
	 * The cast throws ClassCastException unless the spotlight is a HeaderSpotlight.
	 */
	private void setLastAutocompleteText(SpotLight spl, String txt) {
		((HeaderSpotlight) spl).setLastAutocompleteText(txt);
	}

	/**
	 * Adds an isHint=false callback parameter to the current PrimeFaces request so that
	 * client-side code can read it.
	 */
	public void onSelectItemCallback(HeaderSpotlight spl) {
		RequestContext reqCtx = RequestContext.getCurrentInstance();
		reqCtx.addCallbackParam("isHint", false);
	}

	@Override
	protected List<Row> autocomplete(final SpotLight spl, String query) {
		
		setLastAutocompleteText(spl, query);
		// A null query would throw NullPointerException here. An empty query resets the state and
		// returns an empty list, so no FUN is built.
		if (query.equals("")) {
			spl.getVariables().clear();
			spl.setHintsTable(null);
			spl.setRowValue(null);
			spl.setSearchValue("");
			return new ArrayList<>();
		}
		
		return super.autocomplete(spl, query);	
	}
	

	@Override
	public void executeCommand(final SpotLight spotlight) {
		// The parent runs the command first, while the variables and row value are still set. The
		// reset that follows must stay after this call.
		super.executeCommand(spotlight);
		if(spotlight!=null){
			setLastAutocompleteText(spotlight,"");
			spotlight.getVariables().clear();
			spotlight.setHintsTable(null);
			spotlight.setRowValue(null);
			spotlight.setSearchValue("");
		}
	}

}
