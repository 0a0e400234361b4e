package it.zenviro.comp.inputpanel;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.smeupobj.input.InputField;

/**
 * A configurator opened on a field: the field whose value it builds, the component it configures
 * and its own panel.
 */
public class ConfiguratorField extends InputField {

	private static final long serialVersionUID = 1L;

	private final InputField field;

	private InputPanel father;

	private InputPanel confPanel;

	private TelbetixUIComponent comp;

	private ConfiguratorField parentConfigurator;

	public ConfiguratorField(InputField field) {
		// Without a panel, getFather returns null.
		this(field, null);
	}

	/** father: the panel of the field. */
	public ConfiguratorField(InputField field, InputPanel father) {
		this.field = field;
		this.father = father;
		// Name, value and object are taken from the field once, here; a later change of the
		// field's value does not show in this configurator.
		setName(field.getName());
		setValue(field.getValue());
		setTelbetixObject(field.getTelbetixObject());
	}

	/** The field the configurator was opened on. */
	public InputField getField() {
		return field;
	}

	/** The panel that holds the field; null when none. */
	public InputPanel getFather() {
		return father;
	}

	public InputPanel getConfPanel() {
		return confPanel;
	}

	public void setConfPanel(InputPanel confPanel) {
		this.confPanel = confPanel;
	}

	/** The component the configurator configures. */
	public TelbetixUIComponent getComp() {
		return comp;
	}

	public void setComp(TelbetixUIComponent comp) {
		this.comp = comp;
	}

	public ConfiguratorField getParentConfigurator() {
		return parentConfigurator;
	}

	public void setParentConfigurator(ConfiguratorField parentConfigurator) {
		this.parentConfigurator = parentConfigurator;
	}
}
