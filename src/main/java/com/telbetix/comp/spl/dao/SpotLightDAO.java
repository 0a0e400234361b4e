package com.telbetix.comp.spl.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.comp.spl.SpotLight;

import javax.enterprise.context.Dependent;

/**
 * The command boxes: their FUNs carry the box's key, so that the service answers for it.
 */
@Dependent
public class SpotLightDAO extends AbstractComponentDAO<SpotLight> {

	private static final long serialVersionUID = 1L;

	/** The FUN text with the box's key in its SS(ID(..)). */
	public String adjustFun(FUN fun, SpotLight spotLight) {
		// Only the returned text carries the ID; the FUN passed in is only read through its text.
		return AssigmentExecutor.addToSetupSetup(fun.toString(), "ID", spotLight.getKey());
	}
}
