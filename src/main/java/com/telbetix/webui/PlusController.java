/*
 * Builds, once per request, the menu for the global plus action from a tree node kept on the
 * current webup. On first use the node is fetched through the service gateway and stored on the
 * webup, so later builds reuse it. Desktop sessions get a PrimeFaces menu model built from the
 * root's first child, with submenus nested recursively and childless branches completed through
 * the gateway. Mobile sessions get a flat list of the tree's leaves. Each leaf item carries a
 * command expression that calls back into this bean, where execute runs the leaf's exec string as
 * a dynamism on the webup.
 */
package com.telbetix.webui;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.gui.Webup;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.model.menu.DefaultMenuItem;
import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuItem;
import org.primefaces.model.menu.MenuModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named @RequestScoped public class PlusController implements Serializable {
  private static final long serialVersionUID = 1L;

  private static final Logger LOGGER = LoggerFactory.getLogger(PlusController.class);

  @Inject private TelbetixServiceGateway telbetixServiceGateway;
  @Inject @Current private Webup webup;

  @Inject private Instance<DynamismManager> dynamismManagerInstance;

  private MenuModel menuModel;

  private List<TelbetixTreeNode> mobileMenu;

  @Inject private Instance<FunUtilityDAO> funUtilityDAO;

  @Inject private SessionManager sessionManager;

  /**
   * Depth-first walk that collects only leaves, in child order; inner nodes add nothing
   * themselves. For a root with children A (a leaf) and B (holding leaves C and D), the list
   * becomes A, C, D.
   */
  private static void addNodeToList(List<TelbetixTreeNode> list, TelbetixTreeNode n) {
    if (n.isLeaf()) {
      list.add(n);
    } else {
      n.getChildren().forEach(children -> addNodeToList(list, children));
    }
  }

  /**
   * Skips the root and builds the desktop menu from its first child only; a root with no children
   * makes next() throw NoSuchElementException.
   */
  private MenuModel create(TelbetixTreeNode node) {
    return this.createMenu(node.getChildren().iterator().next());
  }

  private void createMobileMenu(TelbetixTreeNode node) {
    // A new list is made on each call, so the mobile menu holds only the leaves of the latest node
    // passed in.
    mobileMenu = new ArrayList<TelbetixTreeNode>();
    addNodeToList(mobileMenu, node);
  }

  /**
   * Leaf children go straight onto the model as items, while non-leaf children become submenus
   * that createSubmenus fills.
   */
  private MenuModel createMenu(TelbetixTreeNode n) {
    MenuModel mm = new DefaultMenuModel();
    n.getChildren().stream().forEach(i -> {
      // A missing user object or text gives an empty label.
      String text = (null != i.getUserObject() && null != i.getUserObject().getTesto()) ? i.getUserObject().getTesto() : "";

      if (i.isLeaf()) {
        MenuItem item = createMenuItem(i);

        mm.addElement(item);
      } else {
        DefaultSubMenu item = new DefaultSubMenu(text);
        mm.addElement(item);
        this.createSubmenus(item, i);
        // Set after filling, so every submenu starts collapsed.
        item.setExpanded(false);
      }
    });
    return mm;
  }

  private MenuItem createMenuItem(TelbetixTreeNode i) {
    String text = (null != i.getUserObject() && null != i.getUserObject().getTesto()) ? i.getUserObject().getTesto() : "";
    DefaultMenuItem menuItem = new DefaultMenuItem(text);

    // Mobile items update the main:webup target and call executeMobile. Desktop items update
    // webup, hide the plusDlg widget on success and call execute. In both cases the exec string is
    // placed inside a single-quoted EL literal.
    if (getSessionManager().isMobile()) {
      menuItem.setUpdate("main:webup");
      menuItem.setCommand("#{plusController.executeMobile('" + i.getUserObject().getExec() + "')}");
    } else {
      menuItem.setUpdate("webup");
      menuItem.setOnsuccess("PF('plusDlg').hide()");
      menuItem.setCommand("#{plusController.execute('" + i.getUserObject().getExec() + "')}");
    }
    menuItem.setTitle(i.getUserObject().getExec());
    // Only the clicked item is processed in a partial submit, and global lets PrimeFaces ajax
    // status indicators react to the request.
    menuItem.setPartialSubmit(true);
    menuItem.setProcess("@this");
    menuItem.setGlobal(true);
    return menuItem;
  }

  private void createSubmenus(DefaultSubMenu item, TelbetixTreeNode node) {
    // A non-leaf node with no children yet but with a function attached is filled through the
    // gateway before its children are read, so branches that are loaded on demand still appear in
    // the menu.
    if (0 == node.getChildCount() && !node.isLeaf()) {
      if (null != node.getFun()) {
        getTelbetixServiceGateway().complete(node);
      }
    }
    node.getChildren().stream().forEach(i -> {
      String text = (null != i.getUserObject() && null != i.getUserObject().getTesto()) ? i.getUserObject().getTesto() : "";
      if (i.isLeaf()) {
        item.addElement(createMenuItem(i));
      } else {
        DefaultSubMenu submenu = new DefaultSubMenu(text);
        item.addElement(submenu);
        this.createSubmenus(submenu, i);
        submenu.setExpanded(false);
      }
    });
  }

  public void execute(String cmd) {
    // Gets a dynamism manager from the CDI Instance on each call and runs the command against the
    // current webup.
    this.dynamismManagerInstance.get().execute(new Dynamism(getWebup()).exec(cmd));
  }

  public String executeMobile(TelbetixTreeNode node) {
    execute(node.getUserObject().getExec());
    // Navigation outcome that returns to the mobile main page with a slide-up transition.
    return "pm:main?transition=slideup";
  }

  Instance<FunUtilityDAO> getFunUtilityDAO() {
    return funUtilityDAO;
  }

  public MenuModel getMenuModel() {
    return menuModel;
  }

  public List<TelbetixTreeNode> getMobileMenu() {
    return mobileMenu;
  }

  public SessionManager getSessionManager() {
    return sessionManager;
  }

  Webup getWebup() {
    return webup;
  }

  @PostConstruct void init() {
    LOGGER.debug("Global Plus Clicked");
    // The gateway is called only while the webup holds no plus node; afterwards the stored node is
    // reused.
    if (null == getWebup().getPlusNode()) {
      getWebup().setPlusNode(getTelbetixServiceGateway().get(TelbetixTreeNode.class, "F(TRE;JATRE_06C;NEW)"));
    }

    // Each request fills only one of the two fields, and the other stays null.
    if (getSessionManager().isMobile()) {
      createMobileMenu(getWebup().getPlusNode());
    } else {
      setMenuModel(create(getWebup().getPlusNode()));
    }
  }

  void setFunUtilityDAO(Instance<FunUtilityDAO> funUtilityDAO) {
    this.funUtilityDAO = funUtilityDAO;
  }

  public void setMenuModel(MenuModel menuModel) {
    this.menuModel = menuModel;
  }

  void setWebup(Webup webup) {
    this.webup = webup;
  }

  TelbetixServiceGateway getTelbetixServiceGateway() {
    return this.telbetixServiceGateway;
  }

  void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
    this.telbetixServiceGateway = telbetixServiceGateway;
  }
}
