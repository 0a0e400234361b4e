/*
 * Request-scoped guard that runs the client-side onIframeLoad() script on the first dialog-refresh
 * event of a request; later events in that request do nothing.
 */
package com.telbetix.nfi;

import com.telbetix.event.DialogRefreshEvent;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Observes;

import org.primefaces.context.RequestContext;

@RequestScoped
public class NfiController {

  private boolean executeLoad = true;

  public void onDialogRefresh(@Observes DialogRefreshEvent e) {
    if (executeLoad) {
      executeLoad = false;
      RequestContext.getCurrentInstance().execute("onIframeLoad();");
    }
  }

}
