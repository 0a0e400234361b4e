/*
 * Backs the form (Scheda) view. For a section's layout node it loads the current component through
 * that component's DAO and advances the current index cyclically. It also turns a section's
 * components into menu items, switches the active component when one is picked from that menu,
 * decides the tab orientation, and checks whether a form is the main form of the current Webup.
 */
package com.telbetix.comp.scheda;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.setup.wizard.SetupWizardDAO;
import com.telbetix.webui.WebUpController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.scheda.Section;
import it.zenviro.comp.scheda.Section.SectionType;
import it.zenviro.transformer.layout.NodeLayout;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Model;
import javax.faces.model.SelectItem;
import javax.inject.Inject;

/**
 * The controller of Active TELBETIX Form (Scheda)
 *
 */

@Model
public class SchedaController extends ComponentController implements Serializable {

    private static final long serialVersionUID = 1L;

    @Inject
    private WebUPConfig webUPConfig;

    @Inject
    private WebUpController webUPController;

    @Inject @Current
    private Webup webup;
    
    public SchedaController() {
    }
    
    /**
     * A section counts as valid only when the node, its content and a non-empty component list are
     * all present.
     */
    private static boolean isValidSection(NodeLayout<Section> node) {
        return node != null && node.getContent() != null && 
            node.getContent().getComponents() != null &&
            !node.getContent().getComponents().isEmpty();
    }
    
    /**
     * Casts the component at the form's current index and loads it through the DAO chosen for it
     * before returning it, so the caller gets a filled component. Returns null for an invalid
     * section. The index must lie within the component list.
     */
    public TelbetixUIComponent loadActiveComponent(Scheda exd, NodeLayout<Section> node) {
        if (isValidSection(node)) {
	    BasicTelbetixUIComponent c = (BasicTelbetixUIComponent)node.getContent().getComponents().get(exd.getCurrentComponentIndex());
            SetupWizardDAO.getDAOFromComponent(c).load(c, c.getWebup());
            return c;
        }
        return null;
    }
    
    /**
     * Advances the current index and wraps back to zero after the last component. With 3
     * components, index 2 becomes (2 + 1) % 3 = 0. The node must hold at least one component,
     * because the list size is the divisor.
     */
    public void refreshChildrens(Scheda exd, NodeLayout<Section> node) {
        int newIndex = (exd.getCurrentComponentIndex() + 1) % node.getContent().getComponents().size() ;
        exd.setCurrentComponentIndex(newIndex);
    }

    public boolean isTabScrollable(Section sec) {
        return SectionType.TABH.equals(getTabOrientation(sec));
    }
    
    public List<SelectItem> getSectionCompsAsSelectItems(Section sec) {
        if (sec != null && sec.getHasComponents()) {
            return sec.getComponents().stream().map(comp -> {
                String title = comp.getTitle();
                // A component titled "*NONE" in any letter case gets an empty label. The item
                // value is the component key, which is what setActiveCompFromSectionMenu later
                // receives.
                return new SelectItem(comp.getKey(), title.equalsIgnoreCase("*NONE") ? "" : title);
            }).collect(Collectors.toList());
        }
        return null;
    }
    
    /**
     * Uses the section's own type, and falls back to the configured default type when the section
     * or its type is null.
     */
    private SectionType getTabOrientation(Section sec) {
    	SectionType type;
        if (sec != null && sec.getType() != null) {
            type = sec.getType();
        } else {
            type = webUPConfig.getSectionType();
        }
        return type;
    }
    
    public void setActiveCompFromSectionMenu(Section section, String compKey) {
        section.setActiveCompKey(compKey);
        webUPController.updateSubsection(section.getActiveCompKey());
    }

    public boolean isMainScheda(Scheda scheda) {
        Scheda mainScheda = webup.getMainScheda();
        // Returns false when either form or the form key is null. Otherwise it matches the two
        // forms by key, not by identity.
        return (mainScheda != null && scheda != null && scheda.getKey() != null &&
                scheda.getKey().equals(mainScheda.getKey()));
    }

}
