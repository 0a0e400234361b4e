/*
 * Builds the table's DTO from its data and setup attributes, then writes it with JSON-B; getJson
 * answers "{}" when getMatrixDTO gives null. Rows come from the matrix itself and shown columns
 * from its data, while filters, sort, paging and selection are read from setup or unsetupped
 * attributes.
 */
package com.telbetix.ketchup.comp.matrix;

import com.telbetix.ketchup.dto.comp.mat.KetchupDataTableDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupMatrixDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupSortDTO;

import it.zenviro.comp.matrix.Matrix;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.table.Column;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * A table as the JSON of its web component: its shown columns, the rows that pass its filters in
 * its sort, and the state of its setup.
 */
@Named
@ApplicationScoped
public class MatrixToJson {

	public String getJson(Matrix m) {
		KetchupMatrixDTO dto = getMatrixDTO(m);
		return dto == null ? "{}" : JsonbBuilder.create().toJson(dto);
	}

	/** The table's DTO; null when it holds no data. */
	public KetchupMatrixDTO getMatrixDTO(Matrix m) {
		if (m.getData() == null) {
			return null;
		}
		KetchupMatrixDTO dto = new KetchupMatrixDTO();
		dto.setKey(m.getKey());
		dto.setData(new KetchupDataTableDTO(m.getData().getVisibleColumns(), m.getRows()));
		// Filters show only when existsAndNotEmptyAttr holds and the trimmed value is yes in any
		// case.
		dto.setShowFilters(m.existsAndNotEmptyAttr(SetupFieldType.EXB_SHOW_FILTER)
				&& "yes".equalsIgnoreCase(m.getAttrValue(SetupFieldType.EXB_SHOW_FILTER).trim()));
		dto.setGlobalFilterValue(m.getAttrValue(SetupFieldType.EXB_GLOBAL_FILTER_VALUE));
		String rows = m.getAttrValue(SetupFieldType.EXB_ROWS_PER_PAGE);
		// A value that isn't all digits, such as "20a", becomes null; " 25 " gives 25; digits past
		// the int range make Integer.valueOf throw.
		dto.setRowsPerPage(rows != null && rows.trim().matches("\\d+") ? Integer.valueOf(rows.trim()) : null);
		dto.setPageSelected(m.getUnsetuppedAttribute(Matrix.unsettupped_attribute.pageSelected));
		String sort = m.getAttrValue(SetupFieldType.EXB_DFT_SORT);
		if (sort != null && !sort.trim().isEmpty()) {
			// Entries split on | and each on a comma into column and direction, A when missing:
			// "COL1,D|COL2" gives COL1 D and COL2 A.
			List<KetchupSortDTO> sorts = Arrays.stream(sort.split("\\|")).map(s -> s.split(","))
					.map(p -> new KetchupSortDTO(p[0].trim(), p.length > 1 ? p[1].trim() : "A")).collect(Collectors.toList());
			dto.setSort(sorts);
		}
		Map<String, String> filters = new LinkedHashMap<>();
		for (Column c : m.getData().getColumns()) {
			// All columns are scanned, not just shown ones; only non-blank filter values are kept,
			// keyed by code in column order.
			if (c.getColumnFilterValue() != null && !c.getColumnFilterValue().trim().isEmpty()) {
				filters.put(c.getCode(), c.getColumnFilterValue());
			}
		}
		dto.setFilters(filters);
		dto.setSelectRowsById(m.getUnsetuppedAttribute(Matrix.unsettupped_attribute.selectRowsById));
		// String.valueOf turns a missing attribute into "null", so the flag is false instead of
		// trim failing.
		dto.setMultiSelection("yes".equalsIgnoreCase(String.valueOf(m.getAttrValue(SetupFieldType.EXB_MULTI_SELECT)).trim()));
		return dto;
	}
}
