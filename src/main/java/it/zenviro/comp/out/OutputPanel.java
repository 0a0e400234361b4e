package it.zenviro.comp.out;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.StylesContainer;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.ConfiguratorField;
import it.zenviro.comp.inputpanel.MultipleConfiguratorField;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.form.TelbetixForm;

import java.util.HashMap;
import java.util.Map;

/**
 * An output panel: a form shown read only, read from its FUN's answer as an input panel's; its
 * setup says how objects show (Decode: Both for code and description) and in how many columns
 * (Cols).
 */
public class OutputPanel extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private TelbetixForm form;

	private final Map<String, ConfiguratorField> configuratorFields = new HashMap<>();

	private final Map<String, MultipleConfiguratorField> multiConfigFields = new HashMap<>();

	public OutputPanel(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// The form is rebuilt from each answer. The two configurator field maps are not cleared
		// here, so their entries outlive a reload.
		form = TelbetixForm.fromAnswer(data);
	}

	/** The form; null until loaded. */
	public TelbetixForm getForm() {
		return form;
	}

	public TelbetixTable getData() {
		return form == null ? null : form.getData();
	}

	/** The row of the values; null when none. */
	public Row getFirstRow() {
		// Only row 0 is ever read; any further rows are ignored.
		return getData() == null || getData().getRowCount() == 0 ? null : getData().getRows().get(0);
	}

	public String getDecode() {
		return getAttributeValue("Decode");
	}

	public boolean hasCols() {
		// True only when the trimmed value is all digits: "3" passes, while "3px", "-1" and ""
		// fail. Check this before using getCols.
		return attr("Cols").trim().matches("\\d+");
	}

	public String getCols() {
		return attr("Cols").trim();
	}

	/** Whether it has dynamisms run when its values change. */
	public boolean hasAutomaticDynamism() {
		// Dynamisms on "*ALL" count as automatic too.
		return !getDynamisms("change").isEmpty() || !getDynamisms("changeRow").isEmpty() || !getDynamisms("*ALL").isEmpty();
	}

	/** The nearest of its ancestors that holds styles, else the page. */
	public StylesContainer getStylesContainer() {
		// The first ancestor that holds styles wins, and the page is the fallback when none does.
		for (TelbetixUIComponent c : getAncestors()) {
			if (c instanceof StylesContainer) {
				return (StylesContainer) c;
			}
		}
		return getWebup();
	}

	public Map<String, ConfiguratorField> getConfiguratorFields() {
		return configuratorFields;
	}

	public Map<String, MultipleConfiguratorField> getMultiConfigFields() {
		return multiConfigFields;
	}
}
