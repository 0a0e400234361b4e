/*
 * Turns a click on a dashboard item into dynamism runs. The request handler reads the component
 * key and item index, logs the event and passes on to onClickEvent, which fills each "click" and
 * "*ALL" dynamism with the clicked item's icon, unit, text, values and group, plus the variables
 * of its matching data row, before executing it.
 */
package com.telbetix.comp.dash;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.ketchup.utils.KetchupUtils;
import com.telbetix.util.MatExuUtil;

import it.zenviro.comp.dash.Dash;
import it.zenviro.dyn.Dynamism;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.faces.context.FacesContext;
import javax.inject.Named;

@Named("kupDashController")
@RequestScoped
public class KupDashController extends ComponentController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Executes the dynamisms tagged with "click" or "*ALL" basing on the
	 * clicked item index.
	 * 
	 * @param dsh   - the clicked dash
	 * @param index - the index of the clicked element
	 */
	public void onClickEvent(final Dash dsh, final int index) {
		if (dsh.hasDynamisms()) {
			final List<Dynamism> dyns = dsh.getDynamisms("click");
			// The "*ALL" dynamisms are appended after the "click" ones, so they run in that order.
			dyns.addAll(dsh.getDynamisms("*ALL"));
			if (!dyns.isEmpty()) {
				dyns.forEach(d -> {
					// Each list is checked on its own, so a list shorter than index leaves that
					// variable unset instead of failing.
					if(dsh.getIcons().size()>index) d.getImplicitVariables().put("ICO", dsh.getIcons().get(index));
					if(dsh.getUms().size()>index) d.getImplicitVariables().put("UM", dsh.getUms().get(index));
					if(dsh.getTexts().size()>index) d.getImplicitVariables().put("TEXT", dsh.getTexts().get(index));
					if(dsh.getValues().size()>index) d.getImplicitVariables().put("VALUE", dsh.getValues().get(index));
					if(dsh.getGroups().size()>index) d.getImplicitVariables().put("GROUP", dsh.getGroups().get(index));
					if(dsh.getIntValues().size()>index) d.getImplicitVariables().put("INTVAL", dsh.getIntValues().get(index));
					if(dsh.getDecValues().size()>index) d.getImplicitVariables().put("DECVAL", dsh.getDecValues().get(index));
					if(dsh.getRowIndexes().size()>index) {
					    // Row indexes are strings; a non-numeric one throws NumberFormatException
					    // here, as does a non-numeric row id in the filter below.
					    int idRow = Integer.parseInt(dsh.getRowIndexes().get(index));
					    if(dsh.getData().getRows().size()>idRow) {
					    	// The size test only guards the lookup; the row is matched by its id,
					    	// not its position, e.g. idRow 3 picks the row whose id parses to 3.
					    	dsh.getData().getRows().stream().filter(r -> idRow == Integer.parseInt(r.getRowId())).findFirst().ifPresent(row -> MatExuUtil.addRowVariablesToDynamism(row, d, dsh.getData()));
					    }
					}
					getDynamismManager().execute(d);
				});
			}
		}
	}
	
	public void onKetchupDshClicked() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String key = parameters.get("key");
		String index = parameters.get("index");
		if (key == null || index == null) {
		    return;
		}
		Dash comp = (Dash) getComponentManager().getIdentifiableComponentByKey(key);
		// The event is logged before the null check, so it is recorded even when no component has
		// that key.
		KetchupUtils.addKupEventLog(comp, parameters);
		if (null != comp) {
		    onClickEvent(comp, Integer.parseInt(index));
		}
	}
}
