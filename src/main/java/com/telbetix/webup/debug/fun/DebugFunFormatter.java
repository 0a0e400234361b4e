/*
 * Supplies, for a UI component, the FUN helpers that apply to its component type. Each type's list
 * is computed once and then reused for the life of the application.
 */
package com.telbetix.webup.debug.fun;

import com.telbetix.fun.FunHelper;

import it.zenviro.comp.ComponentType;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@ApplicationScoped
public class DebugFunFormatter implements Serializable {
    private static final long serialVersionUID = 1L;

    @Inject
    private FUNProvider webUpFUNProvider;

    /**
     * Shared by every user because the bean is application scoped. It is keyed by component type,
     * not by component instance.
     */
    private final Map<ComponentType, List<FunHelper>> cache = new HashMap<>();

    /**
     * For the given component, returns only FUNs HELPERS that operates on it.
     */
    public List<FunHelper> getFunsForComponent(TelbetixUIComponent c) {

        // NULL COMPONENT, NO FUN HELPERS WILL BE SHOWED
        if (null == c) {
            return null;
        }

        // Checks containsKey rather than testing for null, so a null list from FunHelper is also
        // cached and never computed again.
        if (!this.cache.containsKey(c.getComponentType())) {
            cache.put(c.getComponentType(), FunHelper.getFunsForComponent(c.getComponentType()));
        }

        return cache.get(c.getComponentType());
    }

    public FUNProvider getWebUpFUNProvider() {
        return webUpFUNProvider;
    }
}
