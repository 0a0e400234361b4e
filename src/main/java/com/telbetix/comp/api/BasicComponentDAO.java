package com.telbetix.comp.api;

import it.zenviro.comp.BasicTelbetixUIComponent;

import javax.enterprise.context.Dependent;

/**
 * The DAO of the kinds of component that need nothing but their FUN's answer.
 */
@Dependent
public class BasicComponentDAO extends AbstractComponentDAO<BasicTelbetixUIComponent> {

	private static final long serialVersionUID = 1L;
}
