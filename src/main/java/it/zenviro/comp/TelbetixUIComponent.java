package it.zenviro.comp;

import com.telbetix.interpreter.VariableContext;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Section;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;

import java.util.List;
import java.util.stream.Stream;

/**
 * A component of the page: what a FUN loads and the page shows. Its variables are a context whose
 * parent is the component that holds it.
 */
public interface TelbetixUIComponent extends IdentifiableComponent, VariableContext {

	/**
	 * The kind also fixes which DAO loads the component, through ComponentType.getTypeLiteral.
	 */
	ComponentType getComponentType();

	/** The FUN that loads the component. */
	String getFun();

	void setFun(String fun);

	String getTitle();

	/** An expression shown under the title. */
	String getSubNote();

	/** The XML the component was loaded from. */
	String getDebugInfo();

	Setup getSetup();

	TelbetixUIComponent getParent();

	/** The components that hold this one, the nearest first. */
	List<TelbetixUIComponent> getAncestors();

	/** The components held by this one, at any depth. */
	Stream<TelbetixUIComponent> descendantsStream();

	/** The section holding the component; null when none. */
	Section getSection();

	Webup getWebup();

	void setWebup(Webup webup);

	boolean isLoaded();

	void setLoaded(boolean loaded);

	boolean isRefreshOnClick();

	boolean isZoomed();

	void setZoomed(boolean zoomed);

	/** Seconds between automatic refreshes; null when none. */
	Integer getRefreshSeconds();

	/** Forgets the loaded data, so the next load asks for it again. */
	void clear();

	/** The actions to run after the component answered; null when none. */
	List<Dynamism> getActions();

	List<TelbeTixMessage> getCompMessages();

	String getBackgroundColor();

	String getBackgroundURL();

	String getBorder();

	String getImageCenter();

	String getImageLeft();

	String getImageRepeat();

	String getImageSize();

	String getImageTop();

	/** The component that built this one in a popup. */
	void setCompanion(BasicTelbetixUIComponent companion);

	/** The id of the field that opened the component. */
	void setFieldID(String fieldID);
}
