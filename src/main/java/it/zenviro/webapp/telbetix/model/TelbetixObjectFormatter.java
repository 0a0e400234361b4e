package it.zenviro.webapp.telbetix.model;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.enterprise.context.ApplicationScoped;

/**
 * Writes objects for the user: dates and numbers in the user's language, other objects by their
 * description, else their code.
 */
@ApplicationScoped
public class TelbetixObjectFormatter implements Serializable {

	private static final long serialVersionUID = 1L;

	public String format(TelbetixObject so, Locale locale) {
		if (so == null) {
			return "";
		}
		if (so.isDate() && !so.getCodice().isEmpty()) {
			Date date = so.asDate();
			return date == null ? so.getCodice() : DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date);
		}
		if (so.isNumber() && !so.getCodice().trim().isEmpty()) {
			try {
				return NumberFormat.getInstance(locale).format(so.asNumber());
			} catch (NumberFormatException e) {
				return so.getCodice();
			}
		}
		return so.getTesto() != null && !so.getTesto().isEmpty() ? so.getTesto() : so.getCodice();
	}
}
