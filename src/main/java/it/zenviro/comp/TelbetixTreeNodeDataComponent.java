package it.zenviro.comp;

import it.zenviro.dyn.Dynamism;

import java.util.List;
import java.util.Map;

/**
 * A component that shows a tree of nodes.
 */
public interface TelbetixTreeNodeDataComponent extends TelbetixUIComponent {

	/**
	 * The dynamisms bound to the named event.
	 */
	List<Dynamism> getDynamisms(String event);

	/** Whether the children of a node are loaded when it is expanded. */
	boolean isDynExpand();

	/** Whether the component has dynamisms of the Expand event. */
	boolean hasExpandDyn();
}
