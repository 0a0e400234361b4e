/*
 * Appends number, date or text entries to a multi-value input field on each value change. Every
 * handler takes the field from the component's "field" attribute, skips a null value, converts the
 * value to a code and passes it to setMultiValue. setMultiValue then rebuilds the field value from
 * the whole object list.
 */
package com.telbetix.field;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.FieldHelper;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Model;
import javax.faces.event.ValueChangeEvent;

@Model
public class MlvController {

	

	/**
	 * Type and parameter come from the JL object when the field is flagged as JL, else from its
	 * plain object.
	 */
	private static TelbetixObject getRealTelbetixObject(InputField f) {
		return f.isJLTelbetixObject() ? f.getTelbetixObjectFromJL() : f.getTelbetixObject();
	}

	private static void setMultiValue(InputField f, String value) {
		if(f != null) {
			List<TelbetixObject> objs = f.getTelbetixObjectList();
			TelbetixObject so = getRealTelbetixObject(f);
			// The new object reuses that type and parameter and takes the value as its code; codes
			// A and B plus C, with separator ";", give the value "A;B;C".
			objs.add(new TelbetixObject(so.getTipo(), so.getParametro(), value));
			f.setValue(objs.stream()
					.map(TelbetixObject::getCodice)
					.collect(Collectors.joining(f.getJLSeparator())));
		}
	}

	public void removeTelbetixObjectFromField(InputField f, TelbetixObject toRemove) {
		FieldHelper.removeTelbetixObjectFromField(f, toRemove);
	}

	
	
	

	
	// ---- NUMBER ---- //

	public void onNumberMlvChange(ValueChangeEvent e) {
		InputField f = (InputField) e.getComponent().getAttributes().get("field");
		if(f != null) {
			BigDecimal bd = (BigDecimal) e.getNewValue();
			if(bd != null) {
				TelbetixObject so = getRealTelbetixObject(f);
				String value = so.bigDecimalToString(bd);
				setMultiValue(f, value);
			}
		}
	}

	public BigDecimal getMlvFieldAsNumber() {
		return null;
	}

	public void setMlvFieldAsNumber(BigDecimal bd) {
	}
	

	
	// ---- DATE ---- //
	
	public void onDateMlvChange(ValueChangeEvent e) {
		InputField f = (InputField) e.getComponent().getAttributes().get("field");
		if(f != null) {
			Date date = (Date) e.getNewValue();
			if (null != date) {
				// Dates are stored as eight digits, year then month then day; a new formatter per
				// call keeps the non-thread-safe SimpleDateFormat unshared.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				String sDate = sdf.format(date);
				setMultiValue(f, sDate);
			}
		}
	}
	
	public Date getMlvFieldAsDate() {
		return null;
	}
	
	public void setMlvFieldAsDate(Date date) {
	}
	


	// ---- String and Text ---- //
	public void onValueMlvChange(ValueChangeEvent e) {
		InputField f = (InputField) e.getComponent().getAttributes().get("field");
		if(f != null) {
			String newValue = (String) e.getNewValue();
			// Blank or whitespace-only text is ignored, but any other text is added untrimmed.
			if(newValue != null && !newValue.trim().isEmpty()) {
				setMultiValue(f, newValue);
			}
		}
	}
	


	

}
