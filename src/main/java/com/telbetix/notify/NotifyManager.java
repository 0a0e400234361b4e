/*
 * Keeps, per view, queues of pending notify events keyed by component key. onFun queues funs that
 * carry a notify, and onPropagateNotify pushes an FBK's notify into its actions' funs through
 * replaceFun. onNotify and onNotifyNotVisual drain one component's queue, and handleNotify turns
 * each notify target list into data-update, debug and SelFirstEvent events. removeEventFormFun and
 * getEventFormFun find a queued event by comparing fun strings.
 */
package com.telbetix.notify;

import com.telbetix.annotation.Current;
import com.telbetix.data.ComponentManager;
import com.telbetix.data.DataUpdate;
import com.telbetix.event.DebugMessage;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.webui.SelFirstEvent;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.fbk.FBK;
import it.zenviro.comp.gui.Webup;
import it.zenviro.data.IdentifiableComponent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ViewScoped
public class NotifyManager implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerFactory.getLogger(NotifyManager.class);

  /**
   * Java regex for a single backslash, so a notify "A\B" splits into "A" and "B".
   */
  private static final String SPLIT = "\\\\";

  @Inject
  private Instance<ComponentManager> componentManager;

  @Inject
  @DataUpdate
  private Event<IdentifiableComponent> dataUpdateEvent;

  @Inject
  private Event<SelFirstEvent> selFirstSource;

  @Inject
  private Event<DebugMessage> debugMessageEvent;

  @Inject
  @Current
  protected Instance<Webup> webup;

  public ComponentManager getComponentManager() {
    return componentManager.get();
  }

  public Event<IdentifiableComponent> getDataUpdateEvent() {
    return dataUpdateEvent;
  }

  public Event<SelFirstEvent> getSelFirstSource() {
    return selFirstSource;
  }

  public Webup getWebup() {
    return webup.get();
  }

  /**
   * Key is the webup component's key; each list keeps events in arrival order until a notify
   * drains or removes it.
   */
  private final Map<String, List<NotifyEvent>> notifyMap = new HashMap<>();

  /**
   * Events whose programma maps to no ComponentType are logged and dropped; events without a
   * notify are not stored.
   */
  public void onFun(@Observes NotifyEvent event) {
    ComponentType ct = ComponentType.fromFunComponentName(event.getFun().getProgramma()).orElse(null);
    if (ct == null) {
      LOGGER.error("*** Cannot find ComponentType for {}", event);
      return;
    }

    if (event.getFun().getNotify() != null && !event.getFun().getNotify().isEmpty()) {
      LOGGER.trace("*** Handling notify: {}", event.getFun().getNotify());
      TelbetixUIComponent comp = event.getWebupComponent();
      List<NotifyEvent> list = getNotifyMap().get(comp.getKey());
      if (list == null) {
        list = new LinkedList<>();
        getNotifyMap().put(comp.getKey(), list);
      }

      list.add(event);
    }
  }

  /**
   * Replaces the first queued event whose notify matches case-insensitively, and the new event
   * inherits that entry's starting component. With no match the list is rebuilt unchanged and the
   * event is not queued.
   */
  public void replaceFun(NotifyEvent event) {
    ComponentType ct = ComponentType.fromFunComponentName(event.getFun().getProgramma()).orElse(null);
    if (ct == null) {
      LOGGER.error("*** Cannot find ComponentType for {}", event);
      return;
    }

    if (event.getFun().getNotify() != null && !event.getFun().getNotify().isEmpty()) {
      TelbetixUIComponent comp = event.getWebupComponent();
      List<NotifyEvent> list = getNotifyMap().get(comp.getKey());
      if (list == null) {
        list = new LinkedList<>();
        getNotifyMap().put(comp.getKey(), list);
      }
      // A copy is iterated because the live list is cleared and refilled inside the loop.
      List<NotifyEvent> tmpList = new LinkedList<>();
      tmpList.addAll(list);
      list.clear();
      for (NotifyEvent e : tmpList) {
        if (e.getFun().getNotify().equalsIgnoreCase(event.getFun().getNotify())) {
          event.setStartingComponent(e.getStartingComponent());
          list.add(event);
          break;
        }

        list.add(e);
      }
    }
  }

  private void handleNotify(NotifyEvent event) {
    boolean disableSelFirst = false;
    String idsToNofify = "";
    // Funs with programma ACT or messaggio AZI are skipped entirely, including the SelFirstEvent.
    if (!event.getFun().getProgramma().equalsIgnoreCase("ACT") && !event.getFun().getMessaggio().equals("AZI")) {
      String notify = event.getFun().getNotify();

      if (null != notify && !notify.trim().isEmpty()) {
        TelbetixUIComponent webupComp = getWebup().getActiveComponent();

        String[] split = notify.split(SPLIT);

        for (String id : split) {
          // *SUB and *SELF refresh the starting component, and only when its type is visual.
          if ("*SUB".equals(id.trim()) || "*SELF".equals(id.trim())) {
            if (event.getStartingComponent().getComponentType().isVisual()) {
              idsToNofify = idsToNofify + "|" + event.getStartingComponent().getKey();
              disableSelFirst = true;
              debugMessageEvent.fire(new DebugMessage("Notify on: " + event.getStartingComponent()));
              getDataUpdateEvent().fire(event.getStartingComponent());
            }
          } else {
            // YES clears and refreshes the active component, and it does not set disableSelFirst.
            if ("YES".equalsIgnoreCase(id.trim())) {
              webupComp.clear();
              debugMessageEvent.fire(new DebugMessage("Notify on: " + webupComp));
              getDataUpdateEvent().fire(webupComp);
            } else {
              // Other ids are resolved against the active component. disableSelFirst is set even
              // when the id resolves to null. Example: "A\*SELF", with A resolving to key k1 and a
              // visual starting component k2, gives idsToNofify "|k1|k2".
              TelbetixUIComponent target = getComponentManager().getIdentifiableComponentById(webupComp, id);
              disableSelFirst = true;

              if (null != target) {
                idsToNofify = idsToNofify + "|" + target.getKey();
                debugMessageEvent.fire(new DebugMessage("Notify on: " + target));
                getDataUpdateEvent().fire(target);
              }
            }
          }
        }
        if (disableSelFirst) {
          if (!idsToNofify.isEmpty()) {
            getSelFirstSource().fire(new SelFirstEvent(false, idsToNofify));
          } else {
            getSelFirstSource().fire(new SelFirstEvent(false, ""));
          }
        }
      }
    }
  }

  /**
   * Drains the whole queue with no IFL check, and fires no SelFirstEvent when nothing is queued.
   */
  public void onNotifyNotVisual(@Observes @NotifyNotVisual TelbetixUIComponent comp) {
    List<NotifyEvent> toNotify = getNotifyMap().get(comp.getKey());

    if (toNotify != null) {
      getNotifyMap().remove(comp.getKey());

      toNotify.forEach(event -> {
        LOGGER.trace("****** notify not visual: {}", event.getFun().getNotify());
        handleNotify(event);
      });
    }
  }

  public void onNotify(@Observes @Notify TelbetixUIComponent comp) {
    LOGGER.trace("*** Checking notify on {}", comp);
    List<NotifyEvent> toNotify = getNotifyMap().get(comp.getKey());
    // An empty queue, or one whose first event targets the IFL component, is treated as nothing to
    // do. It stays in the map and a blank SelFirstEvent is fired instead.
    if (null != toNotify && (toNotify.isEmpty() || toNotify.get(0).getFun().getProgramma().equals(ComponentType.IFL.getFunComponentName()))) {
      toNotify = null;
    }

    if (toNotify != null) {
      getNotifyMap().remove(comp.getKey());

      toNotify.forEach(event -> {
        LOGGER.trace("****** notify: {}", event.getFun().getNotify());
        handleNotify(event);
      });
    } else {
      getSelFirstSource().fire(new SelFirstEvent(false, ""));
    }
  }

  public Map<String, List<NotifyEvent>> getNotifyMap() {
    return notifyMap;
  }

  /**
   * Nothing happens unless the FBK has a parsed fun carrying a notify.
   */
  public void onPropagateNotify(@Observes @PropagateNotify FBK comp) {
    if (null == comp.getData() || comp.getData().getFun() == null || comp.getData().getFun().isEmpty()) {
      return;
    }
    FUN funparsed = comp.getData().getFun();
    if (null == funparsed.getNotify() || funparsed.getNotify().isEmpty()) {
      return;
    }
    //Il componente cliccato ha notify. Se qualche nieto ha gia una notify appendo la notify del nonno a quella del nipote altrimenti setto la notify del nonno

    comp.getActions().forEach(a -> {
      // Each action's exec is parsed into a fresh FUN. An existing notify "X" with parent notify
      // "Y" becomes "X\Y".
      FUN f = new FUNParser().parse(a.getExec());
      if (null != f.getNotify() && !f.getNotify().isEmpty()) {
        f.setNotify(f.getNotify() + "\\" + funparsed.getNotify());
      } else {
        f.setNotify(funparsed.getNotify());
      }
      NotifyEvent event = new NotifyEvent();
      event.setStartingComponent(comp);
      // The event is keyed under the component active when propagation runs.
      event.setWebupComponent(getWebup().getActiveComponent());
      event.setFun(f);
      replaceFun(event);
    });
  }

  /**
   * The setup part is blanked only for the string comparison and restored afterwards. On a match,
   * the whole queue stored under the starting component's key is removed. Returns that starting
   * component, or null.
   */
  public TelbetixUIComponent removeEventFormFun(FUN f) {
    TelbetixUIComponent comp = null;

    String s = f.getSetupSetup();
    f.setSetupSetup("");

    NotifyEvent event = getEventFormFun(f.toString());
    if (null != event) {
      comp = event.getStartingComponent();
      if (null != comp) {
        getNotifyMap().remove(comp.getKey());
      }
    }
    f.setSetupSetup(s);
    return comp;
  }

  /**
   * Linear scan over all queues; the first exact match in HashMap iteration order wins.
   */
  public NotifyEvent getEventFormFun(String f) {
    for (Map.Entry<String, List<NotifyEvent>> notify : getNotifyMap().entrySet()) {
      for (NotifyEvent evpass : notify.getValue()) {
        if (evpass.getFun().toString().equals(f)) {
          return evpass;
        }
      }
    }
    return null;
  }

}
