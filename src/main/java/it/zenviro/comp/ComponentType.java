/*
 * Maps each kind of component to its FUN name, setup key, visual flag, a factory that builds it
 * from a key, and the CDI type of the DAO that loads it. Lookups go both ways.
 * fromFunComponentName finds a kind by FUN name. ofClass finds one by class, through a map that is
 * built on first use by creating one component of every kind. ACC and TRE both build a Tree; ACT,
 * INT and FBK build an FBK; IFL, PDF and HTM build an Htm. So a class maps back only to the first
 * of its kinds in declaration order.
 */
package it.zenviro.comp;

import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.ted.TED;

import it.zenviro.comp.atm.ActivityTimeline;
import it.zenviro.comp.box.Box;
import it.zenviro.comp.button.ButtonList;
import it.zenviro.comp.cal.Calendar;
import it.zenviro.comp.cam.Camera;
import it.zenviro.comp.cdn.Countdown;
import it.zenviro.comp.codeeditor.CodeEditor;
import it.zenviro.comp.dash.Dash;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.eml.Eml;
import it.zenviro.comp.fbk.FBK;
import it.zenviro.comp.fld.Fld;
import it.zenviro.comp.gantt.Gantt;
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
import it.zenviro.comp.path.Path;
import it.zenviro.comp.pay.Pay;
import it.zenviro.comp.pln.Planner;
import it.zenviro.comp.progressbar.ProgressBar;
import it.zenviro.comp.scheda.Scheda;
import it.zenviro.comp.sem.Semaphore;
import it.zenviro.comp.she.SpreadSheet;
import it.zenviro.comp.spl.SpotLight;

import it.zenviro.comp.svf.SVF;
import it.zenviro.comp.tcl.TagCloud;
import it.zenviro.comp.timeline.Timeline;
import it.zenviro.comp.tree.Tree;
import it.zenviro.comp.treemap.TreeMap;
import it.zenviro.comp.updatematrix.UpdateMatrix;
import it.zenviro.setup.SetupKey;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import javax.enterprise.util.TypeLiteral;

/**
 * The kinds of component: the name of each in a FUN (F(name;...)) and in a screen definition,
 * the key of its setup, whether it shows on the page, and its class. A class that serves several
 * kinds reports the first of them.
 */
public enum ComponentType {

	/**
	 * Declaration order matters, because ofClass and fromFunComponentName both return the first
	 * match. Moving TRE below ACC would make a Tree report ACC.
	 */
	EXD("EXD", SetupKey.EXD, true, Scheda::new),
	/**
	 * The FUN name differs from the constant here: fromFunComponentName("EXB") gives MAT, while
	 * getXMLTagName gives "MAT". CHA likewise answers to "EXA".
	 */
	MAT("EXB", SetupKey.EXB, true, Matrix::new),
	TRE("TRE", SetupKey.TRE, true, Tree::new),
	ACC("ACC", SetupKey.TRE, true, Tree::new),
	CHA("EXA", SetupKey.EXA, true, Graph::new),
	/**
	 * FBK, ACT, INT and SVF are the only kinds whose visual flag is false.
	 */
	FBK("FBK", SetupKey.GEN, false, FBK::new),
	ACT("ACT", SetupKey.GEN, false, FBK::new),
	INT("INT", SetupKey.GEN, false, FBK::new),
	HTM("HTM", SetupKey.GEN, true, Htm::new),
	IFL("IFL", SetupKey.GEN, true, Htm::new),
	PDF("PDF", SetupKey.GEN, true, Htm::new),
	ATM("ATM", SetupKey.ATM, true, ActivityTimeline::new),
	BOX("BOX", SetupKey.EXB, true, Box::new),
	BTN("BTN", SetupKey.GEN, true, ButtonList::new),
	CAL("CAL", SetupKey.GEN, true, Calendar::new),
	CAM("CAM", SetupKey.GEN, true, Camera::new),
	CDE("CDE", SetupKey.GEN, true, CodeEditor::new),
	CND("CND", SetupKey.GEN, true, Countdown::new),
	DSH("DSH", SetupKey.GEN, true, Dash::new),
	DYN("DYN", SetupKey.GEN, true, Dyn::new),
	EDT("EDT", SetupKey.TED, true, TED::new),
	EML("EML", SetupKey.GEN, true, Eml::new),
	EXU("EXU", SetupKey.EXB, true, UpdateMatrix::new),
	FLD("FLD", SetupKey.GEN, true, Fld::new),
	GAU("GAU", SetupKey.GEN, true, Gauge::new),
	GEO("GEO", SetupKey.GEN, true, Geo::new),
	GNT("GNT", SetupKey.GEN, true, Gantt::new),
	HTR("HTR", SetupKey.TRE, true, HorizontalTree::new),
	IML("IML", SetupKey.GEN, true, ImageList::new),
	IMG("IMG", SetupKey.GEN, true, Image::new),
	INP("INP", SetupKey.INP, true, InputPanel::new),
	JSO("JSO", SetupKey.GEN, true, JSON::new),
	LAB("LAB", SetupKey.GEN, true, Label::new),
	MIN("MIN", SetupKey.TRE, true, MindMap::new),
	OGN("OGN", SetupKey.TRE, true, Organigram::new),
	OUT("OUT", SetupKey.GEN, true, OutputPanel::new),
	PAT("PAT", SetupKey.GEN, true, Path::new),
	PAY("PAY", SetupKey.GEN, true, Pay::new),
	PGB("PGB", SetupKey.GEN, true, ProgressBar::new),
	PLN("PLN", SetupKey.PLN, true, Planner::new),
	SEM("SEM", SetupKey.GEN, true, Semaphore::new),
	SHE("SHE", SetupKey.GEN, true, SpreadSheet::new),
	SPL("SPL", SetupKey.SPL, true, SpotLight::new),
	SVF("SVF", SetupKey.GEN, false, SVF::new),
	TCL("TCL", SetupKey.GEN, true, TagCloud::new),
	TML("TML", SetupKey.GEN, true, Timeline::new),
	TMP("TMP", SetupKey.GEN, true, TreeMap::new);

	/** The DAO of the kinds that have no DAO of their own. */
	private static final TypeLiteral<ComponentDAO<BasicTelbetixUIComponent>> BASIC_DAO = new TypeLiteral<ComponentDAO<BasicTelbetixUIComponent>>() {
		// TypeLiteral is Serializable, so each anonymous subclass in this enum declares its own
		// serialVersionUID.
		private static final long serialVersionUID = 1L;
	};

	private final String funComponentName;

	private final SetupKey setupKey;

	private final boolean visual;

	/**
	 * Builds a component from its key. ByClass calls it with a null key only to learn the class
	 * each kind produces.
	 */
	private final Function<String, BasicTelbetixUIComponent> factory;

	ComponentType(String funComponentName, SetupKey setupKey, boolean visual, Function<String, BasicTelbetixUIComponent> factory) {
		this.funComponentName = funComponentName;
		this.setupKey = setupKey;
		this.visual = visual;
		this.factory = factory;
	}

	/** The name of the kind in a FUN: F(name;service;method). */
	public String getFunComponentName() {
		return funComponentName;
	}

	/**
	 * Linear search over all constants. An unknown or null name gives an empty Optional, since
	 * equals(null) is false.
	 */
	public static Optional<ComponentType> fromFunComponentName(String name) {
		return Arrays.stream(values()).filter(t -> t.funComponentName.equals(name)).findFirst();
	}

	public SetupKey getSetupKey() {
		return setupKey;
	}

	/** The name of the kind in a screen definition. */
	public String getXMLTagName() {
		// The constant's own name, so for MAT and CHA it differs from getFunComponentName.
		return name();
	}

	public boolean isVisual() {
		return visual;
	}

	/** A new component of this kind. */
	public BasicTelbetixUIComponent newComponent(String key) {
		return factory.apply(key);
	}

	/** The first kind whose components are of that class, else of the nearest class it extends. */
	public static ComponentType ofClass(Class<?> componentClass) {
		ComponentType type = null;
		// Walks up the superclass chain until a class is found in the map, so a subclass of Tree
		// with no kind of its own maps to TRE. For an interface only the interface itself is
		// tried, since its superclass is null. A null class skips the loop.
		for (Class<?> c = componentClass; type == null && c != null; c = c.getSuperclass()) {
			type = ByClass.TYPES.get(c);
		}
		if (type == null) {
			// Reached for a null class or when no class in the chain was registered.
			throw new IllegalArgumentException("No component type for " + componentClass);
		}
		return type;
	}

	/** The kinds by the class of their components, the first kind of a class kept. */
	private static final class ByClass {

		/**
		 * Read only through ofClass. The JVM initializes this holder, and so creates one component
		 * of each kind, on the first ofClass call rather than when the enum loads.
		 */
		static final Map<Class<?>, ComponentType> TYPES = new HashMap<>();

		static {
			for (ComponentType t : values()) {
				// putIfAbsent keeps the earliest kind when several kinds build the same class:
				// Tree stays TRE, and Htm stays HTM.
				TYPES.putIfAbsent(t.newComponent(null).getClass(), t);
			}
		}
	}

	/** The type of the CDI bean of the DAO that loads the components of this kind. */
	public TypeLiteral<?> getTypeLiteral() {
		// Each listed case creates a new anonymous TypeLiteral, so the generic argument survives
		// erasure for the CDI lookup. FBK/ACT/INT and TRE/ACC share the DAO of their common class.
		// Every other kind, CHA's Graph included, gets the shared BASIC_DAO.
		switch (this) {
			case EXD:
				return new TypeLiteral<ComponentDAO<Scheda>>() {
					private static final long serialVersionUID = 1L;
				};
			case DYN:
				return new TypeLiteral<ComponentDAO<Dyn>>() {
					private static final long serialVersionUID = 1L;
				};
			case EDT:
				return new TypeLiteral<ComponentDAO<TED>>() {
					private static final long serialVersionUID = 1L;
				};
			case SPL:
				return new TypeLiteral<ComponentDAO<SpotLight>>() {
					private static final long serialVersionUID = 1L;
				};
			case FBK:
			case ACT:
			case INT:
				return new TypeLiteral<ComponentDAO<FBK>>() {
					private static final long serialVersionUID = 1L;
				};
			case MAT:
				return new TypeLiteral<ComponentDAO<Matrix>>() {
					private static final long serialVersionUID = 1L;
				};
			case BOX:
				return new TypeLiteral<ComponentDAO<Box>>() {
					private static final long serialVersionUID = 1L;
				};
			case INP:
				return new TypeLiteral<ComponentDAO<InputPanel>>() {
					private static final long serialVersionUID = 1L;
				};
			case TRE:
			case ACC:
				return new TypeLiteral<ComponentDAO<Tree>>() {
					private static final long serialVersionUID = 1L;
				};
			case HTR:
				return new TypeLiteral<ComponentDAO<HorizontalTree>>() {
					private static final long serialVersionUID = 1L;
				};
			case OGN:
				return new TypeLiteral<ComponentDAO<Organigram>>() {
					private static final long serialVersionUID = 1L;
				};
			case MIN:
				return new TypeLiteral<ComponentDAO<MindMap>>() {
					private static final long serialVersionUID = 1L;
				};
			default:
				return BASIC_DAO;
		}
	}
}
