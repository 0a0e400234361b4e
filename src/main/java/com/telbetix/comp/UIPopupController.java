/*
 * Request-scoped bean named uipopup that drives a component's popup buttons: description cleanup,
 * CSS classes, group visibility and click handling. A click either runs the button object's exec
 * through a companion component built from the source component's fun, or fires the popup's own
 * click dynamisms.
 */
package com.telbetix.comp;

import com.telbetix.data.api.TelbetixFacade;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.webui.icons.IconController;
import com.telbetix.webui.icons.IconUtil;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.button.Button;
import it.zenviro.comp.spl.SpotLight;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named("uipopup")
@RequestScoped
public class UIPopupController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	protected DynamismManager dynamismManager;

	@Inject
	protected IconController iconController;

	@Inject
	private TelbetixFacade telbetixFacade;

	public String getCssClassName(Button button) {
		if (button.hasTPK() == false) {
			return "";
		}
		return IconController.getIconStyleClassFromCanonicalForm(button.getName());
	}

	public DynamismManager getDynamismManager() {
		return dynamismManager;
	}

	public String getDesc(Button button) {
		// Strips a leading two-digit function-key prefix, so "F03=Save" becomes "Save";
		// descriptions without the prefix are unchanged.
		return button.getDesc().replaceFirst("^F([0-9]{2})=", "");
	}

	public boolean isWebIcon(Button button) {
		return button.hasTPK();
	}

	/**
	 * Group "1" shows buttons of group "1" at index 0 or below. Group "2" shows buttons of group
	 * "2" or with an empty group at index 0 or 1; for example, index "1", group "2" and button
	 * group "" gives true. Index must be numeric, or parseInt throws NumberFormatException.
	 */
	public boolean renderBtn(Button btn, String group, String index) {

		if ("1".equals(group)) {
			if (group.equals(btn.getGrp()) && Integer.parseInt(index) < 1) {
				return true;
			}
		} else if ("2".equals(group)) {
			if (Integer.parseInt(index) < 2 && (group.equals(btn.getGrp()) || "".equals(btn.getGrp()))) {
				return true;
			}
		}
		return false;

	}

	/**
	 * For buttons with a code, an empty description after prefix removal gives the icon-only
	 * menulink classes, and a non-empty one gives text-button. Buttons with an empty code get no
	 * class.
	 */
	public String getBtnStyle(Button btn) {
		if (!"".equals(btn.getCodice())) {
			String iconStyle = IconUtil.getIconStyleClassFromCanonicalForm(btn.getName());
			String desc = getDesc(btn);

			if(desc == null || desc.isEmpty()){
			return "menulink " + iconStyle + " icon-only";
			}
			return "text-button";
		}
		return "";
	}

	/**
	 * Returns true only for group "1".
	 */
	public boolean getGrpBtn(Button button, String group) {

		if ("1".equals(group)) {
			return true;
		} else if ("2".equals(group)) {
			return false;
		} else if ("".equals(group)) {
			return false;
		} else {
			return false;
		}
	}

	public String getIndexGrp(Button btn) {
		return btn.getTelbetixObject().getGrp();
	}

	/**
	 * When the button object has a non-blank exec, a companion component is built from the
	 * source's evaluated fun and tag name, linked to the source, and given the source-specific
	 * variables. The exec then runs with the button object's implicit variables. Otherwise the
	 * popup's dynamisms whose event is "click" (case-insensitive) or empty are each run.
	 */
	public void onClickEvent(Button btn, BasicTelbetixUIComponent comp) {
		TelbetixObject telbetixObject = btn.getTelbetixObject();
		if (null != telbetixObject.getExec() && !telbetixObject.getExec().trim().isEmpty()) {
			TelbetixUIComponent fakeComp = (TelbetixUIComponent) telbetixFacade
					.buildComponent(comp.getWebup(),
							comp.evaluateExpression(comp.getFun()),
							comp.getComponentType().getXMLTagName())
					.get();
			fakeComp.setCompanion(comp);
			Dynamism d = new Dynamism(fakeComp);
			addCompVariables(d, comp);
			getDynamismManager().execute(d.implicitVariables(telbetixObject).exec(telbetixObject.getExec()));
		} else if (!comp.getUIPopup().getDynamisms().isEmpty()) {
			List<Dynamism> dyns = comp.getUIPopup().getDynamisms();
			List<Dynamism> click_dyns = dyns.stream()
					.filter(d -> "click".equalsIgnoreCase(d.getEvent()) || d.getEvent().isEmpty())
					.collect(Collectors.toList());
			click_dyns.forEach(d -> getDynamismManager().execute(d.implicitVariables(telbetixObject)));
		}
	}

	/**
	 * Add to event-implicit var specific component variables
	 * 
	 * @param d
	 * @param comp
	 */
	protected void addCompVariables(Dynamism d, BasicTelbetixUIComponent comp) {
		// A SpotLight source adds its current search value as the STR implicit variable; other
		// components add nothing.
		if ((Object) comp instanceof SpotLight) {
			d.getImplicitVariables().put("STR", ((SpotLight) (Object) comp).getSearchValue());
		}
	}
}
