/*
 * Reacts to two CDI events. A field-notify id is wrapped in a placeholder input field and re-fired
 * as an update-field event. A new-object event clears the source's field-object cache and stores
 * the field's secure id on the current UI component. It then builds a new-object fun from the
 * field's object type and parameter and runs it as a dynamism. The current Webup and the dynamism
 * manager are fetched through Instance on every use instead of being held.
 */
package com.telbetix.newobject;

import com.telbetix.annotation.Current;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.event.NewObjectEvent;
import com.telbetix.field.FieldNotify;
import com.telbetix.field.FieldObjectsHelper;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.gui.UpdateField;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldPlaceHolder;

import java.io.Serializable;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewObjectController implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerFactory.getLogger(NewObjectController.class);

  @Inject
  private Instance<DynamismManager> dynamismManager;
  @Inject
  @Current
  private Instance<Webup> webup;

  @Inject
  @UpdateField
  private Event<InputField> updateFieldEvent;

  @Inject
  private FunBuilder funBuilder;

  public Webup getWebup() {
    return webup.get();
  }

  /**
   * Blank or whitespace-only ids are ignored; a null id would throw at trim().
   */
  public void onFieldNotiy(@Observes @FieldNotify String fieldID) {
    if (fieldID.trim().isEmpty()) {
      return;
    }
    // The placeholder carries only the id, so observers of the update-field event must locate the
    // real field by it.
    InputField toUpdate = new InputFieldPlaceHolder(fieldID);
    updateFieldEvent.fire(toUpdate);
  }

  public void onNewObjectEvent(@Observes NewObjectEvent e) {
    // The cache for the event source is emptied before the fun runs.
    FieldObjectsHelper.getCache(e.getSource()).clear();
    if (e.getField().isCombo()) {
      // Combo fields have combo-value loading switched off before the new object is created.
      e.getField().setLoadComboValues(false);
    }
    // The field id is stored before the dynamism executes, so the component already holds it while
    // the fun runs.
    saveFieldID(e.getField());
    // A JL-style field takes its object from the JL form; otherwise the plain telbetix object
    // supplies type and parameter.
    TelbetixObject so = e.getField().isJLTelbetixObject() ? e.getField().getTelbetixObjectFromJL() : e.getField().getTelbetixObject();
    String fun = funBuilder.buildAsString(FunHelper.NEW_OBJECT, so.getTipo(), so.getParametro());
    LOGGER.trace("** Executing fun: " + fun);
    Dynamism d = new Dynamism(e.getSource()).exec(fun);
    dynamismManager.get().execute(d);
  }

  private void saveFieldID(InputField f) {
    // When a dialog is enabled, the id goes on the dialog's component rather than the page
    // component.
    TelbetixUIComponent comp = getWebup().isDialogEnabled() ? getWebup().getDialog().getComponent() : getWebup().getComponent();
    LOGGER.trace("** Setting {} in {}", f.getSecureID(), comp);
    comp.setFieldID(f.getSecureID());
  }

}
