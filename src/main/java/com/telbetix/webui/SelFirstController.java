/*
 * Sends automatic dynamism for a component to the controller for its type, unless back mode
 * suppresses it. A SelFirstEvent sets back mode to the opposite of its enabled flag and stores a
 * pipe-separated list of component keys. checkIsBack lifts the suppression for a target that has
 * one of those keys among its ancestors. ExecuteDynamismEvent observations take the same path as
 * direct calls. As a @Model bean it is request-scoped, so this state lasts one request.
 */
package com.telbetix.webui;

import com.telbetix.comp.atm.ActivityTimelineController;
import com.telbetix.comp.box.BoxController;
import com.telbetix.comp.inputpanel.InputPanelController;
import com.telbetix.comp.matrix.MatrixController;
import com.telbetix.comp.outputpanel.OutputPanelController;
import com.telbetix.comp.tree.TreeController;
import com.telbetix.event.ExecuteDynamismEvent;
import com.telbetix.event.ManageAction;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.atm.ActivityTimeline;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.comp.tree.Tree;
import it.zenviro.data.IdentifiableComponent;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.inject.Inject;

@Model
public class SelFirstController {
	@Inject
	private ActivityTimelineController activityTimelineController;

	@Inject
	private BoxController boxController;

	private boolean back;

	private String ids;

	@Inject
	private InputPanelController inputPanelController;

	@Inject
	private MatrixController matrixController;

	@Inject
	private OutputPanelController outputPanelController;

	@Inject
	@ManageAction
	private Event<IdentifiableComponent> manageActionEvent;

	@Inject
	private TreeController treeController;

	public boolean checkIsBack(TelbetixUIComponent target) {
		// Without back mode, with an empty id list or with a null target, the flag is returned
		// unchanged. Example: for ids "A||B" in back mode, a target with an ancestor keyed B gives
		// false, so its dynamism runs. The empty segment between the pipes is skipped.
		if (!isBack() || "".equals(ids) || null == target) {
			return back;
		}
		for (String id : ids.split("\\|")) {
			if (!"".equals(id) && checkIsAncestorId(id, target)) {
				return false;
			}
		}
		return back;
	}

	private boolean checkIsAncestorId(String id, TelbetixUIComponent source) {
		// True when the key of any ancestor equals id exactly.
		return source.getAncestors().stream().anyMatch(c -> id.equals(c.getKey()));
	}

	public boolean isBack() {
		return back;
	}

	public void setBack(boolean back) {
		this.back = back;
	}

	void observe(@Observes SelFirstEvent backEvent) {
		ids = backEvent.getIdsToNotifyOnClose();
		// A disabled event turns back mode on, and an enabled one turns it off.
		setBack(!backEvent.isEnabled());
	}

	void observeDynamism(@Observes ExecuteDynamismEvent evt) {
		executeAutomaticDinamism(evt.getComponent());
	}

	public void executeAutomaticDinamism(TelbetixUIComponent comp) {
		if (this.checkIsBack(comp))
			return;
		// Each type has its own trigger. ATM needs sel-first or select-row. BOX and MAT need
		// sel-first or a select row other than -1. INP needs an update service or automatic
		// dynamism, and OUT needs automatic dynamism. TRE needs sel-first, a positive click or
		// selected item, or a selection name. Other types do nothing.
		switch (comp.getComponentType()) {
		case ATM:
			ActivityTimeline atm = (ActivityTimeline) comp;
			if (!(atm.isSelFirst() || atm.isSelectRow())) {
				return;
			}
			activityTimelineController.executeAutomaticDinamism(((ActivityTimeline) comp));
			break;

		case BOX:
			Box box = (Box) comp;
			if (!(box.getSelFirst() || box.getSelectRow() != -1)) {
				return;
			}
			boxController.executeAutomaticDinamism((Box) comp);
			break;

		case INP:
			InputPanel inp = (InputPanel) comp;
			if (!(inp.hasUpdateService() || inp.hasAutomaticDynamism())) {
				return;
			}
			inputPanelController.executeAutomaticDinamism(inp);
			break;

		case MAT:
			Matrix mat = (Matrix) comp;
			if (!(mat.getSelFirst() || mat.getSelectRow() != -1)) {
				return;
			}
			matrixController.executeAutomaticDinamism((Matrix) comp);
			break;

		case OUT:
			OutputPanel out = (OutputPanel) comp;
			if (!out.hasAutomaticDynamism()) {
				return;
			}
			outputPanelController.executeAutomaticDinamism(out);
			break;

		case TRE:
			Tree tre = (Tree) comp;
			if (tre.getSelFirst() || tre.getClickItem() > 0 || tre.getSelItem() > 0 || null != tre.getSelName()) {
				treeController.executeAutomaticDinamism(tre);
				return;
			}
			break;
		default:
			break;
		}
	}

	public void manageActionsEvent(TelbetixUIComponent c) {
		// Fires the ManageAction-qualified event with the given component to its observers.
		manageActionEvent.fire(c);
	}

}
