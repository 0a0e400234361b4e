/*
 * Switches a component to another view type, a newly constructed component of the target type with
 * the same key. A switch is attempted only when the target appears in the source's viewAs list.
 * The source's type then picks the table, tree or HTML family, and each family's switch lists the
 * targets it can build. The actual transfer is delegated to the ComponentDAO that CDI resolves for
 * the target type.
 */
package com.telbetix.comp;

import com.telbetix.comp.api.ComponentDAO;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.button.ButtonList;
import it.zenviro.comp.cal.Calendar;
import it.zenviro.comp.codeeditor.CodeEditor;
import it.zenviro.comp.dash.Dash;
import it.zenviro.comp.eml.Eml;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.gauge.Gauge;
import it.zenviro.comp.geo.Geo;
import it.zenviro.comp.graph.Graph;
import it.zenviro.comp.horizontaltree.HorizontalTree;
import it.zenviro.comp.htm.Htm;
import it.zenviro.comp.img.Image;
import it.zenviro.comp.iml.ImageList;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.comp.json.JSON;
import it.zenviro.comp.label.Label;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.comp.min.MindMap;
import it.zenviro.comp.organigram.Organigram;
import it.zenviro.comp.out.OutputPanel;
import it.zenviro.comp.progressbar.ProgressBar;
import it.zenviro.comp.sem.Semaphore;
import it.zenviro.comp.she.SpreadSheet;
import it.zenviro.comp.tcl.TagCloud;
import it.zenviro.comp.timeline.Timeline;
import it.zenviro.comp.tree.Tree;
import it.zenviro.comp.treemap.TreeMap;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.inject.Model;

@Model
public class ViewAsController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * if the component is a tree and it is operating as an accordion, then it returns
	 * the component-type 'ACCORDION'
	 * 
	 * @param component
	 * @return
	 */
	public ComponentType getComponentType(final BasicTelbetixUIComponent component) {
		// Null gives null. An accordion tree reports ACC, so callers see accordion and plain tree
		// as distinct types.
		if (component == null) {
			return null;
		} else if (ComponentType.TRE.equals(component.getComponentType()) && ((Tree) component).isAccordion()) {
			return ComponentType.ACC;
		} else {
			return component.getComponentType();
		}
	}

	/**
	 * Check compatibility of objects and if compatible do switch
	 * 
	 * @param fromComp
	 * @param toCompType
	 */
	public void handleSwitchTo(final BasicTelbetixUIComponent fromComp, final ComponentType toCompType) {
		List<ComponentType> viewAsList = fromComp.getViewAs();

		// If the target is not in the viewAs list, or the source is in none of the three families,
		// nothing happens. Families are checked in order (table, tree, HTML), and the first match
		// wins.
		if (viewAsList != null && viewAsList.indexOf(toCompType) >= 0) {
			if (BasicTelbetixUIComponent.VIEWAS_TABLE.contains(fromComp.getComponentType())) {
				manageTableComponents(fromComp, toCompType);
			} else if (BasicTelbetixUIComponent.VIEWAS_TREE.contains(fromComp.getComponentType())) {
				manageTreeComponents(fromComp, toCompType);
			} else if (BasicTelbetixUIComponent.VIEWAS_HTM.contains(fromComp.getComponentType())) {
				manageHtmComponents(fromComp, toCompType);
			}
		}
	}

	/**
	 * Handle compatibility from Htm component to others and switch
	 * 
	 * @param fromComp
	 * @param viewAs
	 */
	private static void manageHtmComponents(final BasicTelbetixUIComponent fromComp, final ComponentType viewAs) {

		// HTML-family sources can become a code editor, HTML, EML or JSON component. Any other
		// target throws UnsupportedOperationException even when it is in the viewAs list.
		switch (viewAs) {

		case CDE:
			switchComponent(fromComp, new CodeEditor(fromComp.getKey()));
			break;
		case HTM:
			switchComponent(fromComp, new Htm(fromComp.getKey()));
			break;
		case EML:
			switchComponent(fromComp, new Eml(fromComp.getKey()));
			break;
		case JSO:
			switchComponent(fromComp, new JSON(fromComp.getKey()));
			break;
		default:
			throw new UnsupportedOperationException("Invalid ComponentType: " + viewAs);
		}
	}

	/**
	 * Handle compatibility from Table component to others and switch
	 * 
	 * @param fromComp
	 * @param viewAs
	 */
	private static void manageTableComponents(final BasicTelbetixUIComponent fromComp, final ComponentType viewAs) {
		// Table-family sources can become any of the thirteen listed types, each built with the
		// source key; other targets throw UnsupportedOperationException.
		switch (viewAs) {

		case BOX:
			switchComponent(fromComp, new Box(fromComp.getKey()));
			break;
		case CAL:
			switchComponent(fromComp, new Calendar(fromComp.getKey()));
			break;
		case CHA:
			switchComponent(fromComp, new Graph(fromComp.getKey()));
			break;
		case EXU:
			switchComponent(fromComp, new UpdateMatrix(fromComp.getKey()));
			break;
		case TML:
			switchComponent(fromComp, new Timeline(fromComp.getKey()));
			break;
		case GEO:
			switchComponent(fromComp, new Geo(fromComp.getKey()));
			break;
		case INP:
			switchComponent(fromComp, new InputPanel(fromComp.getKey()));
			break;
		case MAT:
			switchComponent(fromComp, new Matrix(fromComp.getKey()));
			break;
		case OUT:
			switchComponent(fromComp, new OutputPanel(fromComp.getKey()));
			break;
		case PGB:
			switchComponent(fromComp, new ProgressBar(fromComp.getKey()));
			break;
		case SHE:
			switchComponent(fromComp, new SpreadSheet(fromComp.getKey()));
			break;
		case TCL:
			switchComponent(fromComp, new TagCloud(fromComp.getKey()));
			break;
		case DSH:
			switchComponent(fromComp, new Dash(fromComp.getKey()));
			break;

		default:
			throw new UnsupportedOperationException("Invalid ComponentType: " + viewAs);
		}
	}

	/**
	 * Handle compatibility from Tree component to others and switch
	 * 
	 * @param fromComp
	 * @param viewAs
	 */
	private static void manageTreeComponents(final BasicTelbetixUIComponent fromComp, final ComponentType viewAs) {
		// Tree-family sources can become a plain tree, an accordion, or one of the eleven listed
		// tree-based components; other targets throw UnsupportedOperationException.
		switch (viewAs) {

		// Both tree targets set the accordion flag explicitly and start with a new empty root
		// node.
		case TRE:
			Tree t = new Tree(fromComp.getKey());
			t.setAccordion(false);
			t.setRoot(new TelbetixTreeNode());
			switchComponent(fromComp, t);
			break;
		case ACC:
			// Unlike every other case, the accordion uses the no-argument constructor, so the
			// source key is not passed here.
			Tree a = new Tree();
			a.setAccordion(true);
			a.setRoot(new TelbetixTreeNode());
			switchComponent(fromComp, a);
			break;
		case LAB:
			switchComponent(fromComp, new Label(fromComp.getKey()));
			break;
		case BTN:
			switchComponent(fromComp, new ButtonList(fromComp.getKey()));
			break;
		case IMG:
			switchComponent(fromComp, new Image(fromComp.getKey()));
			break;
		case IML:
			switchComponent(fromComp, new ImageList(fromComp.getKey()));
			break;
		case GAU:
			switchComponent(fromComp, new Gauge(fromComp.getKey()));
			break;
		case SEM:
			switchComponent(fromComp, new Semaphore(fromComp.getKey()));
			break;
		case FLD:
			switchComponent(fromComp, new Fld(fromComp.getKey()));
			break;
		case MIN:
			switchComponent(fromComp, new MindMap(fromComp.getKey()));
			break;
		case OGN:
			switchComponent(fromComp, new Organigram(fromComp.getKey()));
			break;
		case TMP:
			switchComponent(fromComp, new TreeMap(fromComp.getKey()));
			break;
		case HTR:
			switchComponent(fromComp, new HorizontalTree(fromComp.getKey()));
			break;
		default:
			throw new UnsupportedOperationException("Invalid ComponentType: " + viewAs);
		}
	}

	/**
	 * Do the switch between components using a compatible DAO
	 * 
	 * @param fromComp
	 * @param newComp
	 */
	private static void switchComponent(BasicTelbetixUIComponent fromComp, BasicTelbetixUIComponent newComp) {
		// The DAO comes from CDI by the new component's type literal. The unchecked cast assumes
		// that DAO accepts BasicTelbetixUIComponent.
		ComponentDAO<BasicTelbetixUIComponent> dao = (ComponentDAO<BasicTelbetixUIComponent>) CDIServiceLocator
				.createInstance(newComp.getComponentType().getTypeLiteral().getType());
		// The resolved DAO does the switch from fromComp to newComp; this class only validates the
		// target and constructs the new component.
		dao.switchTo(fromComp, newComp);
	}

}
