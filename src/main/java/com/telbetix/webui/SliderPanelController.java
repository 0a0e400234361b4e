/*
 * Drives the slider panel of the current webup: opening and updating it on the client, stepping
 * back through its history, refreshing it and closing it. Opening re-renders sliderForm and calls
 * the client's showSliderPanel with the panel position and a JavaScript array of extra CSS
 * classes. For an EXD component with a layout width or height, the call also passes those sizes.
 * Stepping back and closing fire destroyed events for the components that leave the panel, then
 * notify observers with the webup's active component. PanelBackEvent observations choose between
 * stepping to a target, stepping back once, or closing the panel when no history is left.
 */
package com.telbetix.webui;

import com.telbetix.annotation.Current;
import com.telbetix.gui.PanelBackEvent;
import com.telbetix.gui.SliderPanelOpenedEvent;
import com.telbetix.gui.SliderPanelUpdatedEvent;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.gui.SliderPanel;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.transformer.lay.ExdLay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;

@Model
public class SliderPanelController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@Current
	private Webup webup;

	public void onSlidePanelClosed() {
		Webup w = getWebup();
		// The current component and each component in the panel history are announced as destroyed
		// before the panel is dropped, so destruction observers see each of them.
		w.getComponentDestroyedSource().fire(w.getSliderPanel().getComponent());
		w.getSliderPanel().getPanelHistory()
				.stream()
				.forEach(comp -> w.getComponentDestroyedSource().fire(comp));
		w.setPanelEnabled(false);
		// Cleared only after the events, because the history above is read from this panel.
		w.setSliderPanel(null);
		getWebup().getNotifyEvent().fire(w.getActiveComponent());
	}

	public void onSliderPanelOpened(@Observes SliderPanelOpenedEvent sliderPanelOpenedEvent) {
		if (getWebup().getSliderPanel() != null) {
			RequestContext.getCurrentInstance().update("sliderForm");
			String extraClasses = getSliderCssClass();
			String width = this.getExdWidth();
			String height = this.getExdHeight();
			// With neither size set, the client call gets only the position and the classes.
			// Otherwise both sizes are passed, either of which may be empty, with both maximums
			// set to unset. Example: width "400" and no height give '400px', 'unset', '', 'unset'.
			if (width.isEmpty() && height.isEmpty()) {
				RequestContext.getCurrentInstance().execute("showSliderPanel('" + getWebup().getSliderPanel().getPosition() + "', " + extraClasses + ");");
			} else {
				String maxWidth = "unset", maxHeight = "unset";
				RequestContext.getCurrentInstance().execute("showSliderPanel('" + getWebup().getSliderPanel().getPosition() + "', " + extraClasses + ", '" + width + "', '" + maxWidth + "', '" + height + "', '" + maxHeight
						+ "');");
			}
		}
	}

	public void onSliderPanelUpdated(@Observes SliderPanelUpdatedEvent sliderPanelUpdatedEvent) {
		if (getWebup().getSliderPanel() != null) {
			RequestContext.getCurrentInstance().update("sliderForm");
		}

	}

	/**
	 * Steps back until the target becomes the current component. There are at most as many steps
	 * as there are history entries when the loop starts, and the size is read once up front since
	 * the history shrinks with each step.
	 */
	public void backSliderTo(String target) {
		TelbetixUIComponent targetCmp = getWebup().isTargetInPanelHistory(target);
		SliderPanel panel = getWebup().getSliderPanel();
		if (targetCmp != null) {
			for (int i = 0, n = panel.getDialogHistory().size(); n > i; i++) {
				// Stops as soon as the webup's current component equals the target; if the target
				// is never reached, the loop ends after n steps.
				if (!getWebup().getComponent().equals(targetCmp)) {
					backSlider();
				} else {
					break;
				}
			}
		} else {
			// When the target is not in the panel history, it steps back through the dialog
			// history instead.
			for (int i = 0; getWebup().getDialog().getDialogHistory().size() > i; i++) {
				backSlider();
			}
		}
	}

	public void backSlider() {

		SliderPanel panel = getWebup().getSliderPanel();
		if (null != panel) {
			TelbetixUIComponent c = panel.getComponent();
			getWebup().getComponentDestroyedSource().fire(c);
			// A DYN component wraps a delegate, which is also announced as destroyed.
			if (ComponentType.DYN.equals(c.getComponentType())) {
				c = ((Dyn) c).getDelegate();
				getWebup().getComponentDestroyedSource().fire(c);
			}
			// The panel moves back first, so getActiveComponent and panel.getComponent below read
			// the state after the step.
			getWebup().getSliderPanel().backDialogHistory();
			TelbetixUIComponent mainComponent = getWebup().getActiveComponent();
			getWebup().getNotifyEvent().fire(mainComponent);
			getWebup().notifyField();
			getWebup().getIflFunEvent().fire(panel.getComponent());
		}
	}

	public void onPanelBack(@Observes PanelBackEvent backEvent) {
		if (backEvent.getTarget() != null) {
			backSliderTo(backEvent.getTarget());
		} else {
			// When no history is left, going back closes the panel on the server and hides it on
			// the client.
			if (webup.getSliderPanel().hasDialogHistory()) {
				backSlider();
			} else {
				onSlidePanelClosed();
				RequestContext.getCurrentInstance().execute("hideSliderPanels(false);");
			}
		}
	}

	public void refreshPanel() {
		// Clears the component's data, then fires a data update event with it so observers can
		// fill it again.
		getWebup().getSliderPanel().getComponent().clear();
		getWebup().getDataUpdateEvent().fire(getWebup().getSliderPanel().getComponent());
	}

	private String getSliderCssClass() {
		List<String> classes = new ArrayList<>();
		if (getWebup().getSliderPanel() != null && getWebup().getSliderPanel().getComponent() != null) {
			if (ComponentType.EDT.equals(getWebup().getSliderPanel().getComponent().getComponentType())) {
				classes.add("with-editor");
			}
		}
		// Produces a JavaScript array literal: ['with-editor'] for an editor component, []
		// otherwise.
		return "[" + classes.stream().map(css -> "'" + css + "'").collect(Collectors.joining(",")) + "]";
	}

	public Webup getWebup() {
		return webup;
	}

	public void setWebup(Webup webup) {
		this.webup = webup;
	}

	public String getExdWidth() {
		String width = "";
		SliderPanel sp = this.webup.getSliderPanel();
		if (null != sp) {
			TelbetixUIComponent component = sp.getComponent();
			// Only EXD components have layout sizes; any other type leaves the width empty. A bare
			// number is trimmed and gets px appended, so "400 " becomes "400px", while "50%" or
			// "300px" are kept as stored.
			if (component.getComponentType().equals(ComponentType.EXD)) {
				Scheda sch = (Scheda) component;
				String width_attr = ExdLay.WIDTH.getAttrName();
				if (null != sch.getLaySetup() && null != sch.getLaySetup().get(width_attr)) {
					width = (String) sch.getLaySetup().get(width_attr);
					if (!(width.contains("px") || width.contains("%"))) {
						width = width.trim() + "px";
					}
				}
			}
		}
		return width;
	}

	public String getExdHeight() {
		String height = "";
		SliderPanel sp = this.webup.getSliderPanel();
		if (null != sp) {
			TelbetixUIComponent component = sp.getComponent();
			// Applies the same rules as getExdWidth to the height attribute.
			if (component.getComponentType().equals(ComponentType.EXD)) {
				Scheda sch = (Scheda) component;
				String height_attr = ExdLay.HEIGHT.getAttrName();
				if (null != sch.getLaySetup() && null != sch.getLaySetup().get(height_attr)) {
					height = (String) sch.getLaySetup().get(height_attr);
					if (!(height.contains("px") || height.contains("%"))) {
						height = height.trim() + "px";
					}
				}
			}
		}
		return height;
	}
}
