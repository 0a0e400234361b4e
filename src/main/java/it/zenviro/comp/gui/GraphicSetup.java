package it.zenviro.comp.gui;

import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.inputpanel.InputPanel;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The graphic setup of a FUN, its SG(..) section: whether to ask for confirmation (AskConf), to
 * warn that it is slow (SlowF), to check that a row is selected (ChkRowSel), to alert simply
 * (SimpleAlert), to sign in first with an OAuth2 application (Oauth2(app)).
 */
public class GraphicSetup implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private final FUN fun;

	private final TelbetixUIComponent compRef;

	private Map<String, String> attributes;

	public GraphicSetup(FUN fun, TelbetixUIComponent compRef) {
		this.fun = fun;
		this.compRef = compRef;
		// A FUN without graphic setup is compiled from "", not from null.
		this.attributes = AssigmentExecutor.compileAsNameValueMap(fun.getSetupGrafico() == null ? "" : fun.getSetupGrafico());
	}

	public FUN getFun() {
		return fun;
	}

	/** The component the FUN runs for. */
	public TelbetixUIComponent getCompRef() {
		return compRef;
	}

	private boolean flag(String name) {
		// Only "yes", in any case, counts as true; a missing attribute or any other value is
		// false.
		return "yes".equalsIgnoreCase(attributes.get(name));
	}

	private void setFlag(String name, boolean value) {
		// Written as "Yes" or "No", which flag reads back whatever the case and reFormat writes
		// out as is.
		attributes.put(name, value ? "Yes" : "No");
	}

	public boolean isAskConf() {
		return flag("AskConf");
	}

	public void setAskConf(boolean askConf) {
		setFlag("AskConf", askConf);
	}

	public boolean isSlowF() {
		return flag("SlowF");
	}

	public void setSlowF(boolean slowF) {
		setFlag("SlowF", slowF);
	}

	public boolean isChkRowSel() {
		return flag("ChkRowSel");
	}

	/**
	 * ChkRowSel holds only while the component has no row selected: a table's or a box's, or one of
	 * the table fields of a form.
	 */
	public void checkRowOf(TelbetixUIComponent comp) {
		// Clears ChkRowSel once a row is selected, so the check no longer holds. Nothing here sets
		// it back to true.
		if (isChkRowSel() && (comp instanceof Box && ((Box) comp).getSelectedRow() != null
				|| comp instanceof TelbetixDataComponent && !((TelbetixDataComponent) comp).getSelectedRows().isEmpty()
				|| comp instanceof InputPanel && hasSelectedTblRow((InputPanel) comp))) {
			setFlag("ChkRowSel", false);
		}
	}

	private static boolean hasSelectedTblRow(InputPanel panel) {
		// Any visible field whose table has a selected row counts; fields that give no table are
		// skipped.
		return panel.getVisibleFields() != null && panel.getVisibleFields().stream().map(panel::getTblMatrix)
				.anyMatch(m -> m != null && !m.getSelectedRows().isEmpty());
	}

	public boolean isSimpleAlert() {
		return flag("SimpleAlert");
	}

	public boolean isOauth2Mode() {
		// Oauth2 counts as set even when its value is empty.
		return attributes.containsKey("Oauth2");
	}

	public String getOauth2Application() {
		return attributes.get("Oauth2");
	}

	/** The setup written back as the text of SG(..). */
	public String reFormat() {
		StringBuilder sb = new StringBuilder();
		// {AskConf=Yes, Oauth2=app} gives "AskConf(Yes) Oauth2(app)", in the order the map gives.
		attributes.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : " ").append(k).append('(').append(v).append(')'));
		return sb.toString();
	}

	@Override
	public GraphicSetup clone() {
		try {
			GraphicSetup copy = (GraphicSetup) super.clone();
			// The attributes are copied, so setting a flag on the copy leaves the original alone;
			// fun and compRef stay shared.
			copy.attributes = new LinkedHashMap<>(attributes);
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}
