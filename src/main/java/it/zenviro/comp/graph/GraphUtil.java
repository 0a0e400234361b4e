package it.zenviro.comp.graph;

import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Values of a chart's rows: the bounds of a number axis, the objects of the date and time axes
 * and their text.
 */
public final class GraphUtil {

	private GraphUtil() {
	}

	/** Sets the least and greatest value of a number axis on the chart; null for other axes. */
	public static void calculateMaxAndMin(Graph g) {
		// Both bounds are cleared first, so a chart whose axis is not a number keeps none from an
		// earlier call.
		g.setXMax(null);
		g.setXMin(null);
		List<Column> axes = g.getAxes();
		// Returning on no rows keeps get() below from running on an empty list of values.
		if (g.getData() == null || axes.isEmpty() || !axes.get(0).isNumber() || g.getData().getRows().isEmpty()) {
			return;
		}
		List<BigDecimal> values = g.getData().getColumnValues(axes.get(0).getCode()).stream().map(TelbetixObject::asNumber)
				.collect(Collectors.toList());
		// toPlainString writes no exponent: 1E+3 comes out as 1000.
		g.setXMax(values.stream().max(BigDecimal::compareTo).get().toPlainString());
		g.setXMin(values.stream().min(BigDecimal::compareTo).get().toPlainString());
	}

	/** The object of the row in the column the chart's attribute names; null when none. */
	public static TelbetixObject getObjectFromRow(Graph g, Row row, SetupFieldType type) {
		String column = g.getAttrValue(type);
		// Null when the attribute names no column or the row has no cell in it.
		return column == null || row.get(column) == null ? null : row.get(column).getTelbetixObject();
	}

	/** A date object and a time object (HHmmss) as "yyyy-MM-dd HH:mm:ss"; the date alone without time. */
	public static String generateDateTimeString(TelbetixObject date, TelbetixObject time) {
		Date d = date == null ? null : date.asDate();
		// A new SimpleDateFormat for each call, since one instance is not thread-safe. Without a
		// date, a time alone gives " 12:30:00", with a leading space.
		String text = d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
		String t = time == null ? "" : time.getCodice().trim();
		// Only exactly six digits add a time: "123000" becomes 12:30:00, while "1230" or
		// "12:30:00" add nothing.
		if (t.matches("\\d{6}")) {
			text += " " + t.substring(0, 2) + ":" + t.substring(2, 4) + ":" + t.substring(4, 6);
		}
		return text;
	}

	/** A copy of the object whose text is the one a chart shows: a date as yyyy-MM-dd, else its text or code. */
	public static TelbetixObject getFormattedFromObject(TelbetixObject so) {
		// The object is cloned so the one in the row keeps its own text.
		TelbetixObject copy = so.clone();
		if (so.isDate()) {
			copy.setTesto(generateDateTimeString(so, null));
		} else if (Objects.toString(so.getTesto(), "").isEmpty()) {
			copy.setTesto(so.getCodice());
		}
		return copy;
	}
}
