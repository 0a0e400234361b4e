/*
 * Handles image-list interactions in request scope. It finds the ImageList behind a component,
 * which is either the list itself or a Dyn delegating to it. It then picks dynamisms by event name
 * and executes them with the clicked image's object and row. Selection state lives in the list's
 * selected-images collection, and each change fires a view update and a multi-selection event. The
 * static helpers answer view questions about link disabling and image names.
 */
package com.telbetix.comp.iml;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.gui.ViewUpdate;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.iml.Image;
import it.zenviro.comp.iml.ImageList;
import it.zenviro.comp.popup.MultiSelectionEvent;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.function.Predicate;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@RequestScoped
public class ImageListController extends ComponentController {

  public ImageListController() {

  }

  @Inject
  @ViewUpdate
  private Event<IdentifiableComponent> viewUpdateEvent;

  @Inject
  private Event<MultiSelectionEvent<ImageList>> multiSelectEvent;
  
  /**
   * Returns null for any other component type, so callers that dereference the result need an IML
   * or DYN component.
   */
  private static ImageList getActualImageList(TelbetixUIComponent component) {
	ImageList myIML = null;
	if (component.getComponentType().equals(ComponentType.IML)) {
	  myIML = (ImageList) component;
	} else if (component.getComponentType().equals(ComponentType.DYN)) {
	  myIML = (ImageList) ((Dyn) component).getDelegate();
	}
	return myIML;
  }

  /**
   * A link is disabled when the image is marked no-select, or when the list has no dynamisms and
   * the image's object has no non-blank exec.
   */
  public static boolean isCommandLinkDisabled(TelbetixUIComponent component, Image image) {
		TelbetixObject telbetixObject = image.getTelbetixObject();
		ImageList myIML = getActualImageList(component);
		if (image.isNoSelect()) {
			return true;
		}
		return myIML.getDynamisms().isEmpty() && (null == telbetixObject.getExec() || telbetixObject.getExec().trim().isEmpty());
  }

  /**
   * Defaults to 4 columns, and when the element count is null the other inputs are ignored.
   * Explicit columns win; otherwise rows divide the per-page count (or, without it, the total),
   * rounded up. For example, 10 per page over 3 rows gives ceil(3.33) = 4.
   */
  public int computeNumberOfColumns(Integer columns, Integer rows, Integer numberOfelements,
      Integer numberOfElementsPerPage) {
    int columnsNumber = 4;
    if (numberOfelements != null) {
      if (columns != null) {
        columnsNumber = (columns);
      } else if (rows != null) {
        columnsNumber = (int) (numberOfElementsPerPage != null
            ? (int) Math.ceil(numberOfElementsPerPage.doubleValue() / rows.doubleValue())
            : Math.ceil(numberOfelements.doubleValue() / rows.doubleValue()));
      }
    }
    return columnsNumber;
  }

	public void doubleClick(TelbetixUIComponent component, Image image) {
		ImageList myIml = getActualImageList(component);
		List<Dynamism> dyns = myIml.getDynamisms("DblClick");
		dyns.forEach(d -> executeDinamism(d, image));
	}

  /**
   * Object variables are applied first, then row variables when the image carries a row, and only
   * then does the manager execute the dynamism.
   */
  private void executeDinamism(Dynamism dynamism, Image image) {
    dynamism.implicitVariables(image.getTelbetixObject());
    if (image.getRow() != null) {
      dynamism.implicitVariables(image.getRow());      
    }
    this.getDynamismManager().execute(dynamism);
  }

  public static String getImageName(ImageList iml, Image image) {
    return iml.evaluateExpression(image.getTelbetixObject().getImageName());
  }

  public void onImageSelect(TelbetixUIComponent component, Image image) {
	ImageList myIML = getActualImageList(component);

    // Gathers dynamisms in this order: click, select, change. Dblclick ones are added only when
    // none of those has a non-blank exec or a target. After that come *ALL and defaultevent.
    List<Dynamism> dyns = myIML.getDynamisms("click");
    dyns.addAll(myIML.getDynamisms("select"));
    dyns.addAll(myIML.getDynamisms("change"));
    if (dyns.isEmpty() || dyns.stream().noneMatch(isValidIMLDyn())) {
      dyns.addAll(myIML.getDynamisms("dblclick"));
    }
    dyns.addAll(myIML.getDynamisms("*ALL"));
    dyns.addAll(myIML.getDynamisms("defaultevent"));

    dyns.forEach(d -> executeDinamism(d, image));
    // With no dynamism found, a new dynamism on the list runs the image object's exec, if that
    // exec is non-blank.
    if (dyns.isEmpty()) {
      TelbetixObject telbetixObject = image.getTelbetixObject();
		if (null != telbetixObject.getExec() && !telbetixObject.getExec().trim().isEmpty()) {
			Dynamism dynamism = new Dynamism(myIML);
			if (image.getRow() != null) {
				dynamism.implicitVariables(image.getRow());
			}
			dynamism.implicitVariables(telbetixObject).exec(telbetixObject.getExec());
			dynamism.exec(telbetixObject.getExec());
			this.getDynamismManager().execute(dynamism);
      }
    }
  }

	public boolean isImageSelected(ImageList iml, Image img) {
		if (iml != null && img != null && !iml.getSelectedImages().isEmpty()) {
			// Images match by node equality rather than by identity.
			return iml.getSelectedImages().stream().anyMatch(i -> i.getNode().equals(img.getNode()));
		}
		return false;
	}

	/**
	 * Reads the list and image from the current component's iml and image attributes, the same
	 * ones setSelectedImage uses.
	 */
	public boolean isSelectedImage() {

		FacesContext context = FacesContext.getCurrentInstance();

		UIComponent uiComp = UIComponent.getCurrentComponent(context);
		ImageList iml = (ImageList) uiComp.getAttributes().get("iml");
		Image image = (Image) uiComp.getAttributes().get("image");

		return isImageSelected(iml, image);
	}

	public void setSelectedImage(boolean isSelected) {
		FacesContext context = FacesContext.getCurrentInstance();

		UIComponent uiComp = UIComponent.getCurrentComponent(context);
		ImageList iml = (ImageList) uiComp.getAttributes().get("iml");
		Image image = (Image) uiComp.getAttributes().get("image");

		if (iml != null && image != null) {
			if (isSelected) {
				iml.getSelectedImages().add(image);
			} else {
				iml.getSelectedImages().remove(image);
			}

			// Both events fire after each add or remove, so observers see the updated selection.
			viewUpdateEvent.fire(iml);
			multiSelectEvent.fire(new MultiSelectionEvent(iml));
		}
	}
	
	/**
	 * A dynamism counts as valid when it has a non-blank exec or at least one target.
	 */
	private static Predicate<Dynamism> isValidIMLDyn() {
	return d -> (d.getExec() != null && !d.getExec().trim().isEmpty()) || !d.getTargets().isEmpty();
	}
}
