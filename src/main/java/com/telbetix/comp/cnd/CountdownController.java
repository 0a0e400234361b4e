/*
 * Reacts to a countdown reaching zero and to countdown components leaving the page. At the end of
 * a countdown, the node at the current position is handed to each "change" dynamism, or its own
 * exec is run when there are none, and only then does the countdown advance its position. Removal
 * and destruction both send the same client-side call with the component key to tear down the
 * browser timer.
 */
package com.telbetix.comp.cnd;

import com.telbetix.comp.api.ComponentController;
import com.telbetix.event.ComponentRemovedEvent;
import com.telbetix.webui.ComponentDestroyed;
import com.telbetix.webui.ComponentRemoved;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.cdn.Countdown;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;

import org.primefaces.context.RequestContext;

@Model
public class CountdownController extends ComponentController {

    public void onCountdownEnd(Countdown cdn) {
		
		// The node is read before updatePosition, so the dynamisms see the node whose time just
		// ran out.
		TelbetixTreeNode nodeChosen = cdn.getNodes().get(cdn.getPosition());
		
		// checking if on time out there is an event corresponding
		List<Dynamism> dyns = cdn.getDynamisms("change");
		dyns.stream().forEach(d -> {
		    // Clearing first keeps variables from an earlier run of the same dynamism out of this
		    // one.
		    d.getImplicitVariables().clear();
		    d.implicitVariables(nodeChosen);
		    getDynamismManager().execute(d);
		});
		
		// no "change" dynamism defined: execute the exec of the chosen node, if any
		if (dyns.isEmpty() && nodeChosen != null && nodeChosen.getUserObject() != null && nodeChosen.getUserObject().getExec() != null && !nodeChosen.getUserObject().getExec().trim().isEmpty()) {
		    Dynamism d = new Dynamism(cdn).exec(nodeChosen.getUserObject().getExec()).implicitVariables(nodeChosen);
		    getDynamismManager().execute(d);
		}
		
		// update the timer's position

		cdn.updatePosition();
	
	}
    
    public void onCndRemoved(@Observes @ComponentRemoved ComponentRemovedEvent ev) {
		TelbetixUIComponent comp = ev.getCompRef();
		// Removal events for other component types are ignored.
		if (comp != null && comp instanceof Countdown) {
		    Countdown cdn = (Countdown)comp;
		    RequestContext.getCurrentInstance().execute("destroyTelbetixCountdown('" + cdn.getKey() + "')");
		}
    }

    public void onCndDestroyed(@Observes @ComponentDestroyed Countdown cdn) {
		RequestContext.getCurrentInstance().execute("destroyTelbetixCountdown('" + cdn.getKey() + "')");
	}
}
