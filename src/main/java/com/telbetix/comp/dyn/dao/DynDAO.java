package com.telbetix.comp.dyn.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.dyn.Dyn;
import it.zenviro.comp.gui.Webup;

import javax.enterprise.context.Dependent;

/**
 * Loads a dynamic component: its FUN names the kind of the component it shows (its delegate,
 * with its setup and dynamisms), which is loaded with that FUN by the DAO of its kind.
 */
@Dependent
public class DynDAO extends AbstractComponentDAO<Dyn> {

	private static final long serialVersionUID = 1L;

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Dyn load(Dyn comp, Webup webup) {
		// The webup is set before the FUN is evaluated, and the evaluated text is the one given to
		// the delegate.
		comp.setWebup(webup);
		String fun = comp.evaluateExpression(comp.getFun());
		// A FUN whose program names no known kind, or names DYN itself, leaves the component
		// without a delegate, though it is still marked loaded.
		ComponentType type = ComponentType.fromFunComponentName(new FUNParser().parse(fun).getProgramma()).orElse(ComponentType.DYN);
		if (type != ComponentType.DYN) {
			// The delegate's key is the dyn's key, an underscore and the kind's name: key D1 and
			// kind X give D1_X.
			BasicTelbetixUIComponent delegate = type.newComponent(comp.getKey() + "_" + type.name());
			delegate.setFun(fun);
			delegate.setParent(comp);
			delegate.setSetup(comp.getSetup());
			delegate.getDynamisms().addAll(comp.getDynamisms());
			// The DAO is looked up by the kind's type literal, so the delegate is loaded as a
			// component of that kind.
			ComponentDAO dao = CDIServiceLocator.createInstance(type.getTypeLiteral().getType());
			dao.load(delegate, webup);
			comp.setDelegate(delegate);
		}
		comp.setLoaded(true);
		return comp;
	}
}
