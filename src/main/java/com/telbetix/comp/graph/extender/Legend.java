/*
 * Holds legend options under "legend." and renders each present one as a configuration line. All
 * three start empty, so a new legend writes nothing.
 */
package com.telbetix.comp.graph.extender;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Legend extends ExtenderObject {

	private static final String LEGEND_PREFIX = "legend.";

	private Optional<String> renderer;
	private Optional<Boolean> show;
	private Optional<String> location;

	public Legend(String parentPrefix) {
		this.setParentPrefix(parentPrefix);
		this.renderer = Optional.ofNullable(null);
		this.show = Optional.ofNullable(null);
		this.location = Optional.ofNullable(null);
	}

	public Optional<String> getLocation() {
		return location;
	}

	public Optional<String> getRenderer() {
		return renderer;
	}

	public Optional<Boolean> getShow() {
		return show;
	}

	public void setLocation(Optional<String> location) {
		this.location = location;
	}

	public void setRenderer(Optional<String> renderer) {
		this.renderer = renderer;
	}

	public void setShow(Optional<Boolean> show) {
		this.show = show;
	}

	public List<String> getProperties() {
		List<String> props = new ArrayList<>();
		// Order is renderer, location, show. The renderer text is inserted unquoted, so it must
		// already be valid in the target script. location is quoted, so "ne" gives
		// "this.cfg.legend.location = 'ne'".
		this.getRenderer().ifPresent(rnd -> props.add(this.getPrefix() + "renderer = " + rnd));
		this.getLocation().ifPresent(loc -> props.add(this.getPrefix() + "location = '" + loc + "'"));
		this.getShow().ifPresent(sh -> props.add(this.getPrefix() + "show = " + sh.booleanValue()));
		return props;
	}

	@Override
	public String getCurrentPrefix() {
		return LEGEND_PREFIX;
	}

}
