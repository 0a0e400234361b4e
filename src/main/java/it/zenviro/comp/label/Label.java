package it.zenviro.comp.label;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A label: the objects of the nodes of its answer, shown with the style its attribute Style names
 * (round with a border of BorderDiameter pixels when Border says Yes).
 */
public class Label extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private final List<TelbetixObject> objects = new ArrayList<>();

	public Label(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixTreeNode.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The objects are rebuilt for every answer; a null answer leaves the list empty. Only the
		// root's direct children count.
		objects.clear();
		if (data != null) {
			((TelbetixTreeNode) data).getChildren().forEach(n -> objects.add(n.getUserObject()));
		}
	}

	public List<TelbetixObject> getObjects() {
		return objects;
	}

	/** The name of the label's style. */
	public String getStyle() {
		return attr("Style");
	}

	/** The attributes of the label's style, from the screen holding it or the page; null when none. */
	public Map<String, String> getLabelStyle() {
		// Inside a section, the styles come from the section's parent component; otherwise they
		// come from the page.
		Object container = getSection() == null ? getWebup() : getSection().getParentComponent();
		// null when the holder is not a StylesContainer, has no styles, or has no style of that
		// name.
		return container instanceof StylesContainer && ((StylesContainer) container).getStyles() != null
				? ((StylesContainer) container).getStyles().get(getStyle()) : null;
	}

	public int getBorderDiameter() {
		String value = attr("BorderDiameter").trim();
		// Only plain digits are read, e.g. "12" gives 12; a blank value or "12px" gives 50.
		return value.matches("\\d+") ? Integer.parseInt(value) : 50;
	}
}
