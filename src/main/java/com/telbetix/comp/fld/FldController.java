package com.telbetix.comp.fld;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.util.InpExuUtil;

import it.zenviro.comp.fld.Fld;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

/**
 * The controller of a field on its own: a change of its value runs its change dynamisms, with the
 * value under the field's name.
 */
@Named
@RequestScoped
public class FldController extends ComponentController {

	private static final long serialVersionUID = 1L;

	public void fieldEvent(Fld fld) {
		InputField field = fld.getField();
		for (Dynamism d : fld.getDynamisms("change")) {
			// Without a field the dynamisms still run, only without the value.
			if (field != null) {
				// A null value is passed as an empty string.
				d.getImplicitVariables().put(field.getName(), field.getValue() == null ? "" : field.getValue());
			}
			getDynamismManager().execute(d);
		}
	}

	public String getObjectCodeAndDesc(TelbetixObject obj) {
		return InpExuUtil.getObjectCodeAndDesc(obj.getCodice(), obj.getTesto());
	}
}
