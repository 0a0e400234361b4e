package com.telbetix.ketchup.comp.box;

import com.telbetix.ketchup.dto.comp.box.KetchupBoxDTO;
import com.telbetix.ketchup.dto.comp.mat.KetchupDataTableDTO;

import it.zenviro.comp.box.Box;
import it.zenviro.setup.SetupFieldType;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;
import javax.json.bind.JsonbBuilder;

/**
 * A list of boxes as the JSON of its web component: its shown columns, its rows and the state the
 * page last sent.
 */
@Named
@ApplicationScoped
public class BoxToJson {

	public String getJson(Box box) {
		// A box without data becomes "{}" and none of its state is sent.
		if (box.getData() == null) {
			return "{}";
		}
		KetchupBoxDTO dto = new KetchupBoxDTO();
		dto.setKey(box.getKey());
		dto.setData(new KetchupDataTableDTO(box.getData().getVisibleColumns(), box.getData().getRows()));
		dto.setSortBy(box.getSortBy());
		dto.setGlobalFilterValue(box.getGlobalFilter());
		dto.setPageSelected(box.getPageSelected());
		dto.setRowsPerPage(box.getRowsPerPage());
		// String.valueOf turns a missing attribute into "null", so it reads as false. Only "yes",
		// in any case and with spaces trimmed, turns multiple selection on.
		dto.setMultiSelection("yes".equalsIgnoreCase(String.valueOf(box.getAttrValue(SetupFieldType.EXB_MULTI_SELECT)).trim()));
		return JsonbBuilder.create().toJson(dto);
	}
}
