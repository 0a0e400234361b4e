package it.zenviro.transformer.table.form;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.fbk.FBKData;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The answer of a form's service to its values: a feedback whose messages say whether they were
 * taken (no error), with assignments and actions to run.
 */
public class InputPanelResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private final FBKData data;

	private final TelbetixUIComponent comp;

	/** The answer for the component that sent the values. */
	public InputPanelResponse(FBKData data, TelbetixUIComponent comp) {
		this.data = data;
		this.comp = comp;
	}

	/** The values were taken: no error message. */
	public boolean isUpdate() {
		// No messages at all also counts as taken.
		return data.getMessages().stream().noneMatch(m -> m.isError());
	}

	public TelbetixVariables getVariables() {
		return data.getVariables();
	}

	/** The FUNs of its actions, to run for the component. */
	public List<Dynamism> getActions() {
		// Each action gets its own Dynamism on the same component, and the result keeps the
		// actions' order.
		return data.getActions().stream().map(a -> new Dynamism(comp).exec(a)).collect(Collectors.toList());
	}
}
