/*
 * View-scoped bean that decodes component type names into descriptions with one batched call and
 * serves them from a static map that is shared across views.
 */
package com.telbetix.comp;

import com.telbetix.comp.webup.dao.FunUtilityDAO;

import it.zenviro.comp.ComponentType;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

/**
 * <<JAGRA@V2>> descodifiche dei tipi di componente
 *
 */
@ViewScoped
@Named
public class ComponentTypeController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static and shared by every view and session; a synchronised map written on every view
	 * creation.
	 */
	private static final Map<String, String> CACHE = Collections.synchronizedMap(new HashMap<>());

	@Inject
	private FunUtilityDAO funUtilityDAO;

	public String getDec(ComponentType ct) {
		// Returns null for a name that has no cached description.
		return CACHE.get(ct.getFunComponentName());
	}

	@PostConstruct
	public void init() {
		List<TelbetixObject> toBeDecoded = new LinkedList<>();
		for (ComponentType ct : ComponentType.values()) {
			// One object per component type, built from the literals V2 and JAGRA and the type's
			// fun name.
			toBeDecoded.add(new TelbetixObject("V2", "JAGRA", ct.getFunComponentName()));
		}
		if (!toBeDecoded.isEmpty()) {
			// The returned value is ignored; the descriptions are read back from the same objects
			// afterwards.
			funUtilityDAO.getMultipleDec(toBeDecoded);
			toBeDecoded.forEach(so -> {
				CACHE.put(so.getCodice(), so.getTesto());
			});
		}

	}
}
