/*
 * Keeps one LooVarContext per HTTP session and returns that same instance both under the "looVar"
 * name and as the injectable @LooVar VariableContext. As a result, all injection points in a
 * session share one set of variables.
 */
package com.telbetix.user;

import com.telbetix.annotation.LooVar;
import com.telbetix.interpreter.LooVarContext;
import com.telbetix.interpreter.VariableContext;

import java.io.Serializable;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;
import javax.inject.Named;

@Named
@SessionScoped
public class LooVarContextManager implements Serializable {

    private static final long serialVersionUID = 1L;
    private final VariableContext looVar = new LooVarContext();

    @Produces
    @Named(value = "looVar")
    @LooVar
    public VariableContext producesLooVar() {
        return this.looVar;
    }

    public VariableContext getLooVar() {
        return this.looVar;
    }

}
