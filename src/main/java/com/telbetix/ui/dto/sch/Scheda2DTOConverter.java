package com.telbetix.ui.dto.sch;

import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;

import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.Section;
import it.zenviro.transformer.layout.NodeLayout;

import java.io.Serializable;

import javax.enterprise.context.Dependent;

/**
 * The JSON of a screen: its titles and its sections as laid out, each with its components (kind,
 * key, title, FUN); the components' own JSON is asked for one at a time.
 */
@Dependent
public class Scheda2DTOConverter implements Serializable {

	private static final long serialVersionUID = 1L;

	public SchedaDTO convert(Scheda scheda, KetchupOptions options) {
		SchedaDTO dto = new SchedaDTO(scheda.getKey(), scheda.getTitle1(), scheda.getTitle2());
		// Only the layout's children become top sections. The root node itself is not converted.
		scheda.getLayout().getChildren().forEach(n -> dto.getSections().add(section(n)));
		return dto;
	}

	private static SchedaDTO.SectionDTO section(NodeLayout<Section> node) {
		SchedaDTO.SectionDTO dto = new SchedaDTO.SectionDTO(node.getContent().getKey(), node.isHorizontal(), node.getDim());
		// The section's components come before its child sections, each in its own order.
		node.getContent().getComponents().forEach(c -> dto.getComponents().add(new SchedaDTO.ComponentDTO(c)));
		// The recursion follows the layout tree, so the DTO nests exactly as deep as the layout.
		node.getChildren().forEach(n -> dto.getSections().add(section(n)));
		return dto;
	}
}
