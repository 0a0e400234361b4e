/*
 * Decides, per component, whether the mobile toolbar and its expand and refresh buttons are shown,
 * for calls from the view. Each show...Toolbar method returns false for null. Otherwise it ORs the
 * two button checks with the component's own command-bar and export flags. Both button checks use
 * the same order: developer mode forces true, then the component's own value compared
 * case-insensitively to "Yes", then the session configuration default. The session manager is the
 * single source of dev mode and configuration. The held component field is only stored and
 * returned.
 */
package com.telbetix.webui;

import com.telbetix.toolbar.ToolbarState;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.gantt.Gantt;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.matrix.Matrix;

import java.io.Serializable;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@ViewScoped
public class MobileToolbarController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private SessionManager sessionManager;

	private BasicTelbetixUIComponent comp;

	/**
	 * Outside dev mode, only a null or INVISIBLE tool state reaches the inner test, and any other
	 * state shows the toolbar at once. In the inner test a null state shows the toolbar only when
	 * the configured toolbar state is not INVISIBLE. A component set to INVISIBLE is always hidden
	 * outside dev mode.
	 */
	public boolean showToolbar(BasicTelbetixUIComponent comp) {
		if (!this.getSessionManager().isDevModeEnabled()
				&& (null == comp.getToolState() || ToolbarState.INVISIBLE.equals(comp.getToolState()))) {
			if ((!ToolbarState.INVISIBLE.equals(comp.getToolState()))
					&& (!ToolbarState.INVISIBLE.equals(getSessionManager().getWebUPConfig().getToolbarState()))) {
				return true;
			}
			return false;
		}
		return true;
	}

	public boolean showMatToolbar(Matrix m) {
		if (m == null) {
			return false;
		}
		return (showExpandButton(m) || showRefreshButton(m) || m.getShowCmdBar() || m.showExportToExcel()
				|| m.showExportToPdf());
	}

	public boolean showBoxToolbar(Box box) {
		if (box == null) {
			return false;
		}
		return (showExpandButton(box) || showRefreshButton(box) || box.getShowCmdBar() || box.showExportToExcel()
				|| box.showExportToPdf());
	}

	public boolean showGntToolbar(Gantt gnt) {
		if (gnt == null) {
			return false;
		}
		// Unlike the matrix, box and chart checks, this one reads no command-bar flag.
		return (showExpandButton(gnt) || showRefreshButton(gnt) || gnt.showExportToExcel() || gnt.showExportToPdf());
	}

	/**
	 * Show Chart Toolbar.
	 * 
	 * @param g
	 *            Graph component
	 * @return boolean result
	 */
	public boolean showChaToolbar(Graph g) {
		if (g == null) {
			return false;
		}

		// The chart adds its exportable flag as one more way to make the toolbar appear.
		return (showExpandButton(g) || showRefreshButton(g) || g.getShowCmdBar() || g.showExportToExcel() || g
				.showExportToPdf() || g.isExportable());
	}

	public boolean showExpandButton(BasicTelbetixUIComponent comp) {
		if (this.getSessionManager().isDevModeEnabled()) {
			return true;
		}
		if (comp != null && comp.getExpandButton() != null) {
			// An explicit value decides on its own, so "No" or any other text hides the button
			// even when the configuration default would show it.
			return "Yes".equalsIgnoreCase(comp.getExpandButton());
		}
		return this.getSessionManager().getWebUPConfig().isViewZoomExpButtons();
	}

	public boolean showRefreshButton(BasicTelbetixUIComponent comp) {
		if (this.getSessionManager().isDevModeEnabled()) {
			return true;
		}
		if (comp != null && comp.getRefreshButton() != null) {
			return "Yes".equalsIgnoreCase(comp.getRefreshButton());
		}
		// The refresh button falls back to the same configuration flag as the expand button.
		return this.getSessionManager().getWebUPConfig().isViewZoomExpButtons();
	}

	public BasicTelbetixUIComponent getComp() {
		return comp;
	}

	public void setComp(BasicTelbetixUIComponent comp) {
		this.comp = comp;
	}

	SessionManager getSessionManager() {
		return this.sessionManager;
	}
}
