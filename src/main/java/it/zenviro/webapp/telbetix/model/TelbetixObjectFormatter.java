package it.zenviro.webapp.telbetix.model;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

/**
 * An object as the user reads it in that language: a number with its decimals, a date in the
 * language's short form, anything else its code.
 */
@Named
@ApplicationScoped
public class TelbetixObjectFormatter implements Serializable {

	private static final long serialVersionUID = 1L;

	public String format(TelbetixObject so, Locale locale) {
		if (so == null) {
			return "";
		}
		// A null locale means the JVM's default one.
		Locale l = locale == null ? Locale.getDefault() : locale;
		// A number with a blank code skips number formatting and shows that code.
		if (so.isNumber() && !so.getCodice().trim().isEmpty()) {
			try {
				NumberFormat nf = NumberFormat.getNumberInstance(l);
				// The decimals shown are the value's scale. For example, 1234.50 has scale 2 and
				// shows as 1.234,50 in Italian. A negative scale, as in 1E+3, shows no decimals.
				int decimals = Math.max(so.asNumber().scale(), 0);
				nf.setMinimumFractionDigits(decimals);
				nf.setMaximumFractionDigits(decimals);
				return nf.format(so.asNumber());
			} catch (NumberFormatException e) {
				// When the code cannot be read as a number, it is shown as it is.
				return so.getCodice();
			}
		}
		if (so.isDate()) {
			Date date = so.asDate();
			// A date that cannot be read shows its code.
			return date == null ? so.getCodice() : DateFormat.getDateInstance(DateFormat.SHORT, l).format(date);
		}
		return so.getCodice();
	}

	/** The row's cell of the column; "" when absent. */
	public String formatCell(Column column, Row row, Locale locale) {
		Cell cell = column == null || row == null ? null : row.get(column.getCode());
		return cell == null ? "" : format(cell.getTelbetixObject(), locale);
	}
}
