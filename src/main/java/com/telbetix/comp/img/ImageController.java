/*
 * Backs an image component for one view. It runs an image's Click dynamisms through the dynamism
 * manager, and it tracks which image the zoom dialog shows. handleOpen and handleClose set the
 * dialog flag on the current Webup together with the stored comp, so the flag and the image stay
 * in step.
 */
package com.telbetix.comp.img;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentController;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.img.Image;
import it.zenviro.dyn.Dynamism;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@ViewScoped
public class ImageController extends ComponentController implements Serializable {

  private static final long serialVersionUID = 1L;

  private Image comp;

  @Inject
	@Current
  protected Instance<Webup> webup;
	
  /**
   * Resolves the request path of a JSF resource from its name and library, so it needs an active
   * FacesContext.
   */
  public static String getImageURL(String library, String name) {
    return FacesContext.getCurrentInstance().getApplication().getResourceHandler()
        .createResource(name, library).getRequestPath();
  }

  public void click(Image image) {
    List<Dynamism> dyns = image.getDynamisms("Click");
    dyns.forEach(d -> {
      // Each dynamism receives the image's object as implicit variables before the manager
      // executes it.
      d.implicitVariables(image.getTelbetixObject());
      getDynamismManager().execute(d);
    });
  }
    

  public Webup getWebup() {
    return webup.get();
  }
  
  public void handleClose() {
    getWebup().setImgZoomDialogOpened(false);
    setComp(null);
  }
  
  public void handleOpen(Image comp) {
    getWebup().setImgZoomDialogOpened(true);
    setComp(comp);
  }

  public Image getComp() {
    return comp;
  }

  private void setComp(Image comp) {
    this.comp = comp;
  }

}
