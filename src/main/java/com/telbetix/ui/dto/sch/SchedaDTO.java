/*
 * Holds a screen as plain data for JSON: its key, two titles and a tree of sections, each holding
 * components and nested sections. All fields are final and set by the constructors. The lists
 * start empty and their getters hand out the live lists, so builders fill them by appending.
 * ComponentDTO reads its four values from the component once, when it is built.
 */
package com.telbetix.ui.dto.sch;

import it.zenviro.comp.TelbetixUIComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen in JSON: its key, titles and top sections.
 */
public class SchedaDTO {

	/** A section: its key, whether its children sit side by side, its size, components and sections. */
	public static class SectionDTO {

		private final String key;

		private final boolean horizontal;

		private final String dim;

		private final List<ComponentDTO> components = new ArrayList<>();

		private final List<SectionDTO> sections = new ArrayList<>();

		public SectionDTO(String key, boolean horizontal, String dim) {
			this.key = key;
			this.horizontal = horizontal;
			this.dim = dim;
		}

		public String getKey() {
			return key;
		}

		public boolean isHorizontal() {
			return horizontal;
		}

		public String getDim() {
			return dim;
		}

		public List<ComponentDTO> getComponents() {
			return components;
		}

		public List<SectionDTO> getSections() {
			return sections;
		}
	}

	/** A component: its kind, key, title and FUN. */
	public static class ComponentDTO {

		private final String type;

		private final String key;

		private final String title;

		private final String fun;

		public ComponentDTO(TelbetixUIComponent c) {
			// The kind is the component type's enum constant name, so renaming a constant changes
			// the JSON.
			this.type = c.getComponentType().name();
			this.key = c.getKey();
			this.title = c.getTitle();
			this.fun = c.getFun();
		}

		public String getType() {
			return type;
		}

		public String getKey() {
			return key;
		}

		public String getTitle() {
			return title;
		}

		public String getFun() {
			return fun;
		}
	}

	private final String key;

	private final String title1;

	private final String title2;

	/**
	 * Top-level sections only; deeper ones nest inside each SectionDTO.
	 */
	private final List<SectionDTO> sections = new ArrayList<>();

	public SchedaDTO(String key, String title1, String title2) {
		this.key = key;
		this.title1 = title1;
		this.title2 = title2;
	}

	public String getKey() {
		return key;
	}

	public String getTitle1() {
		return title1;
	}

	public String getTitle2() {
		return title2;
	}

	public List<SectionDTO> getSections() {
		return sections;
	}
}
