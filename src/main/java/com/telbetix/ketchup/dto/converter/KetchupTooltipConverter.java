package com.telbetix.ketchup.dto.converter;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.comp.tree.KetchupObjDTO;
import com.telbetix.ketchup.dto.tooltip.KetchupTooltipDTO;
import com.telbetix.ketchup.dto.tooltip.KetchupTooltipDetailDTO;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.Dependent;

/**
 * Reads the tooltip of an object from the first row of a table: the cells IMAGE, TITLE, INFO1
 * and INFO2, and the row's actions; the details are the other cells of that row, each under the
 * header of its column.
 */
@Dependent
public class KetchupTooltipConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Whether the table offers actions (a popup of buttons). */
	public static boolean hasUIPopup(TelbetixTable t) {
		// True as soon as any row, not only the first, has at least one object attached.
		return t.getRows().stream().anyMatch(r -> !r.getAllRowObjects().isEmpty());
	}

	/** The tooltip of the object; null when the table has no row. */
	public KetchupTooltipDTO convert(TelbetixTable t, KetchupOptions options, TelbetixObject so, String conap) {
		if (t.getRows().isEmpty()) {
			return null;
		}
		// Only the first row is read, and any other rows are ignored.
		Row row = t.getRows().get(0);
		KetchupTooltipDTO dto = new KetchupTooltipDTO();
		dto.setObj(new KetchupObjDTO(so));
		dto.setImage(text(row, "IMAGE"));
		dto.setTitle(text(row, "TITLE"));
		dto.setInfo1(text(row, "INFO1"));
		dto.setInfo2(text(row, "INFO2"));
		dto.setConap(conap);
		// Each row object becomes an action, converted as a tree node together with its
		// descendants.
		row.getAllRowObjects().forEach(a -> dto.getActions().add(KetchupTree2DTOConverter.convertNode(a)));
		return dto;
	}

	/** The details: every cell of the first row; empty when the table is null or has no row. */
	public KetchupTooltipDetailDTO convertdetail(TelbetixTable t) {
		return convertdetail(t, 0);
	}

	/** The details: the cells of the first row after the first {@code skipped} columns. */
	public KetchupTooltipDetailDTO convertdetail(TelbetixTable t, int skipped) {
		KetchupTooltipDetailDTO dto = new KetchupTooltipDetailDTO();
		if (t == null || t.getRows().isEmpty()) {
			return dto;
		}
		// The columns are copied into a list so subList can be taken whatever collection
		// getColumns returns.
		List<Column> columns = new ArrayList<>(t.getColumns());
		// skipped is clamped to the column count and must not be negative. Example: 5 columns with
		// skipped 2 give the last three; skipped 9 gives none.
		for (Column c : columns.subList(Math.min(skipped, columns.size()), columns.size())) {
			String value = text(t.getRows().get(0), c.getCode());
			if (value != null) {
				// A column with an empty header is keyed by its code. A later column with the same
				// key overwrites the earlier one.
				dto.getFields().put(c.getText().isEmpty() ? c.getCode() : c.getText(), value);
			}
		}
		return dto;
	}

	/** The text of the cell, else its code; null when the row has no such cell or it is blank. */
	private static String text(Row row, String code) {
		Cell cell = row.get(code);
		if (cell == null || cell.getTelbetixObject() == null) {
			return null;
		}
		TelbetixObject so = cell.getTelbetixObject();
		// Unlike KetchupCellDTO, text of only spaces also falls back to the code. Example: text "
		// " and code "X1" give "X1".
		String value = so.getTesto() == null || so.getTesto().trim().isEmpty() ? so.getCodice() : so.getTesto();
		// A blank code also gives null, so blank cells never reach the DTO.
		return value == null || value.trim().isEmpty() ? null : value;
	}
}
