/*
 * Tracks, per view, the component whose multi-selection last changed. Box and image-list selection
 * events store it and show the client-side menu while something is selected, or hide it otherwise.
 * addToFavorites and addToList read that component's selection: data components through their
 * first valid column, image lists through each selected image's object. A view update forgets the
 * component and hides the menu.
 */
package com.telbetix.popup;

import com.telbetix.comp.AddToListController;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.gui.ViewUpdate;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.iml.Image;
import it.zenviro.comp.iml.ImageList;
import it.zenviro.comp.matrix.MultiSelectionHelper;
import it.zenviro.comp.popup.MultiSelectionEvent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;

import java.io.Serializable;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@ViewScoped
@Named
public class MultiSelectionController implements Serializable {
  private static final long serialVersionUID = 1L;

  /**
   * Null until a selection event arrives and again after a view update; both actions return at
   * once while null.
   */
  private TelbetixUIComponent comp;

  @Inject
  private AddToListController addToListController;

  @Inject
  private Instance<DynamismManager> dynamismManager;

  private static void hidePopup() {
    RequestContext.getCurrentInstance().execute("hideMultiSelectionMenu();");
  }

  private static Optional<Column> getColumnObject(TelbetixDataComponent comp) {
    // Picks the first column MultiSelectionHelper accepts. An empty result makes both actions do
    // nothing for data components.
    return comp.getData().getColumns().stream().filter(c -> MultiSelectionHelper.isValidColumn(c)).findFirst();
  }

  public void onBOXMultiSelectinEvent(@Observes MultiSelectionEvent<Box> event) {
    // The cast assumes the Box in the event is a TelbetixDataComponent.
    TelbetixDataComponent comp = (TelbetixDataComponent) event.getComp();
    setComp(comp);
    showHideMenu(!comp.getSelectedRows().isEmpty());
  }

  public void onIMLMultiSelectinEvent(@Observes MultiSelectionEvent<ImageList> event) {
    ImageList iml = event.getComp();
    setComp(iml);
    showHideMenu(!iml.getSelectedImages().isEmpty());
  }

  private void showHideMenu(boolean compHasSelectedObjs) {
    if (compHasSelectedObjs) {
      RequestContext.getCurrentInstance().execute("showMultiSelectionMenu();");
    } else {
      hidePopup();
    }
  }

  public void addToFavorites() {
    if (getComp() == null) {
      return;
    }
    String input = null;
    // Data components are tested first. Any non-data type other than IML leaves input null, so no
    // fun is run.
    if (getComp() instanceof TelbetixDataComponent) {
      TelbetixDataComponent dataComponent = (TelbetixDataComponent) getComp();
      Optional<Column> c = getColumnObject(dataComponent);
      if (c.isPresent()) {
        input = MultiSelectionHelper.getInputForAddToList(dataComponent.getSelectedRows(), c.get().getCode());
      }
    } else {
      switch (getComp().getComponentType()) {
        case IML:
          ImageList iml = (ImageList) getComp();
          List<TelbetixObject> list = iml.getSelectedImages().stream().map(Image::getTelbetixObject).collect(Collectors.toList());
          input = MultiSelectionHelper.getInputForAddToList(list);
          break;
      }
    }

    if (input != null) {
      // The selection text is embedded in the fun's Txt parameter and executed as a dynamism bound
      // to the stored component.
      String messaggio = "Hai selezionato: " + input;
      String fun = "F(INT;B£SER_46;GEN.MSG) P(Txt(" + messaggio + "))";
      Dynamism d = new Dynamism(getComp()).exec(fun);
      getDynamismManager().execute(d);
    }
  }

  public void addToList() {
    if (getComp() == null) {
      return;
    }
    if (getComp() instanceof TelbetixDataComponent) {
      TelbetixDataComponent dataComponent = (TelbetixDataComponent) getComp();
      // Without a valid column nothing is added.
      getColumnObject(dataComponent).ifPresent(c -> addToListController.addToListFromColumn(dataComponent, c));
    } else {
      switch (getComp().getComponentType()) {
        case IML:
          ImageList iml = (ImageList) getComp();
          List<TelbetixObject> list = iml.getSelectedImages().stream().map(Image::getTelbetixObject).collect(Collectors.toList());
          addToListController.addToList(iml, list);
          break;
      }
    }
  }

  /**
   * The stored component is dropped so that actions after a view update cannot use a component
   * from the old view.
   */
  public void onWebUPUpdate(@Observes @ViewUpdate Webup w) {
    setComp(null);
    hidePopup();
  }

  /**
   * Package-private and resolved on each call rather than cached.
   */
  DynamismManager getDynamismManager() {
    return dynamismManager.get();
  }

  private TelbetixUIComponent getComp() {
    return comp;
  }

  private void setComp(TelbetixUIComponent comp) {
    this.comp = comp;
  }

}
