package it.zenviro.comp.matrix;

import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixConfigDTO;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * A table of rows (EXB): the rows it shows are those of its answer that pass its filters (the text
 * filter of each column, the chosen values of the check-box filters and the global filter), in the
 * order of its sort (the columns sorted last, else the setup's DftSort).
 */
public class Matrix extends TelbetixDataComponent {

	private static final long serialVersionUID = 1L;

	/** The state of the table that is kept on the component but not in its setup. */
	public enum unsettupped_attribute {
		pageSelected, selectRowsById, checkboxFilters
	}

	/**
	 * Values are untyped; the filter uses checkboxFilters only when it is a Map of column code to
	 * chosen values.
	 */
	private final Map<unsettupped_attribute, Object> unsetuppedAttributes = new EnumMap<>(unsettupped_attribute.class);

	/** The sort chosen on the columns, "code,mode" each (mode D descending, else ascending). */
	private final List<String> columnSortValue = new ArrayList<>();

	public Matrix() {
		super();
	}

	public Matrix(String key) {
		super(key);
	}

	public void setUnsetuppedAttribute(unsettupped_attribute attribute, Object value) {
		unsetuppedAttributes.put(attribute, value);
	}

	public Object getUnsetuppedAttribute(unsettupped_attribute attribute) {
		return unsetuppedAttributes.get(attribute);
	}

	public void removeUnsetuppedAttribute(unsettupped_attribute attribute) {
		unsetuppedAttributes.remove(attribute);
	}

	/** Whether the user may change the rows (and see their remote history). */
	public boolean getEditableData() {
		return flag("EditableData");
	}

	/** Whether the first row is selected (and its dynamisms run) when the table loads. */
	public boolean getSelFirst() {
		return flag("SelFirst");
	}

	/** The index from 0 of the row selected when the table loads (setup SelectRow, from 1); -1 when none. */
	public int getSelectRow() {
		String value = attr("SelectRow").trim();
		// E.g. "3" gives 2; "0", a blank value, "-1" or non-digits give -1.
		return value.matches("\\d+") && Integer.parseInt(value) > 0 ? Integer.parseInt(value) - 1 : -1;
	}

	/** The width in pixels the column asks for (its Width extension); null when none. */
	public Integer getColumnWidth(Column c) {
		String width = c.getExtAttributeByName("Width");
		// Trimmed digits only; "120px" gives null.
		return width != null && width.trim().matches("\\d+") ? Integer.valueOf(width.trim()) : null;
	}

	public List<String> getColumnSortValue() {
		return columnSortValue;
	}

	/** The rows shown: those that pass the filters, sorted. */
	public List<Row> getRows() {
		if (getData() == null) {
			return new ArrayList<>();
		}
		String global = getAttributeValue(SetupFieldType.EXB_GLOBAL_FILTER_VALUE.getName());
		// The filters run first, into a new list, so sorting never reorders the answer's own rows.
		List<Row> rows = getData().getRows().stream().filter(r -> passesColumnFilters(r) && passesGlobalFilter(r, global))
				.collect(Collectors.toList());
		// A sort chosen on the columns replaces DftSort entirely; the two are never merged.
		List<String> sort = columnSortValue.isEmpty() ? splitSetup(SetupFieldType.EXB_DFT_SORT) : columnSortValue;
		Comparator<Row> comparator = null;
		for (String s : sort) {
			// Each entry is "code,mode", e.g. "PRICE,D" sorts descending. Earlier entries take
			// priority and later ones break ties; an unknown column is skipped.
			String[] parts = s.split(",");
			Column column = getData().getColumnByName(parts[0].trim());
			if (column != null) {
				Comparator<Row> c = (a, b) -> compareCells(column, a.get(column.getCode()), b.get(column.getCode()));
				if (parts.length > 1 && parts[1].trim().toUpperCase(Locale.ROOT).startsWith("D")) {
					c = c.reversed();
				}
				comparator = comparator == null ? c : comparator.thenComparing(c);
			}
		}
		if (comparator != null) {
			rows.sort(comparator);
		}
		return rows;
	}

	/** The row of that id (its number in the answer, from 1); null when none. */
	public Row getRowById(String rowId) {
		return getData() == null ? null : getData().getRows().stream().filter(r -> r.getRowId().equals(rowId)).findFirst().orElse(null);
	}

	private List<String> splitSetup(SetupFieldType sft) {
		String value = getAttributeValue(sft.getName());
		List<String> parts = new ArrayList<>();
		if (value != null) {
			// DftSort entries are separated by "|", e.g. "A,D| B" gives ["A,D", "B"]; blank parts
			// are dropped.
			for (String part : value.split("\\|")) {
				if (!part.trim().isEmpty()) {
					parts.add(part.trim());
				}
			}
		}
		return parts;
	}

	/** Numbers by value, dates and text by code (a date code sorts as its date). */
	static int compareCells(Column column, Cell a, Cell b) {
		// A missing cell sorts as "", or as 0 in a number column.
		String ka = a == null ? "" : a.getTelbetixObject().getCodice();
		String kb = b == null ? "" : b.getTelbetixObject().getCodice();
		if (column.isNumber()) {
			try {
				// If either code is not a number, the pair is compared by code, with case counted.
				return number(a).compareTo(number(b));
			} catch (NumberFormatException e) {
				return ka.compareTo(kb);
			}
		}
		// Other columns compare their codes with case ignored.
		return ka.compareToIgnoreCase(kb);
	}

	private static BigDecimal number(Cell c) {
		return c == null ? BigDecimal.ZERO : c.getTelbetixObject().asNumber();
	}

	/** Each column's text filter is contained, ignoring case, in its cell's code or text; a cell's value is among the chosen check boxes of its column. */
	@SuppressWarnings("unchecked")
	private boolean passesColumnFilters(Row row) {
		for (Column column : getData().getColumns()) {
			String filter = column.getColumnFilterValue();
			// A blank filter is ignored; a missing cell fails a filter that is set.
			if (filter != null && !filter.trim().isEmpty() && !contains(row.get(column.getCode()), filter.trim())) {
				return false;
			}
		}
		Object checkboxFilters = unsetuppedAttributes.get(unsettupped_attribute.checkboxFilters);
		if (checkboxFilters instanceof Map) {
			for (Map.Entry<String, List<KetchupMatrixConfigDTO.ValueDisplayedValue>> e : ((Map<String, List<KetchupMatrixConfigDTO.ValueDisplayedValue>>) checkboxFilters)
					.entrySet()) {
				Cell cell = row.get(e.getKey());
				String code = cell == null ? "" : cell.getTelbetixObject().getCodice();
				// The cell's code must equal one of the chosen values; an empty choice rejects
				// every row.
				if (e.getValue().stream().noneMatch(v -> code.equals(v.getValue()))) {
					return false;
				}
			}
		}
		return true;
	}

	/** The global filter is contained in one of the shown columns' cells. */
	private boolean passesGlobalFilter(Row row, String global) {
		if (global == null || global.trim().isEmpty()) {
			return true;
		}
		// Only visible columns are searched; a match in any one of them is enough.
		return getData().getVisibleColumns().stream().anyMatch(c -> contains(row.get(c.getCode()), global.trim()));
	}

	private static boolean contains(Cell cell, String filter) {
		if (cell == null) {
			return false;
		}
		TelbetixObject so = cell.getTelbetixObject();
		// Locale.ROOT keeps the lower-casing the same whatever the default locale.
		String f = filter.toLowerCase(Locale.ROOT);
		// A null text is skipped; the code is expected never to be null.
		return so.getCodice().toLowerCase(Locale.ROOT).contains(f) || (so.getTesto() != null && so.getTesto().toLowerCase(Locale.ROOT).contains(f));
	}
}
