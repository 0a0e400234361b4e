/*
 * Loads the current session's user variables into the @LooVar variable context. Values come from a
 * cache keyed by session code. On a miss they are fetched once by running a fun through the
 * service gateway, and each VARCOD/VARVAL row becomes a map entry. The map is cached before its
 * entries are copied into the context. The LoocupSession must be set through the setter before
 * initUserVariables runs.
 */
package com.telbetix.user;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.telbetix.annotation.LooVar;
import com.telbetix.cache.UserVariablesCache;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * Bean utilizzato per la gestione dell'user variables (@LooVar).
 */
public class ApiUserFacade implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Context della sessione corrente con tutte le variabili interne (tutte quelli
	 * @LooVar)
	 */
	@Inject
	@LooVar
	protected Instance<VariableContext> looVarContext;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private UserVariablesCache userVariablesCache;

	private LoocupSession loocupSession;

	/**
	 * Se sono già presenti le variabili, le recupero, altrimenti lancio le fun
	 */
	public void initUserVariables() {
		// Without a session code there is no cache key, so nothing is loaded.
		if (getLoocupSession().getSessionCode() == null || getUserVariablesCache() == null) {
			return;
		}

		Map<String, String> userVariables = getUserVariablesCache().get(getLoocupSession().getSessionCode());

		if (userVariables == null) {
			userVariables = getUserVariablesFromFun();
			// The map is cached even when empty, so a session with no variables does not rerun the
			// fun on later calls.
			getUserVariablesCache().put(getLoocupSession().getSessionCode(), userVariables);
		}

		userVariables.forEach((k, v) -> getLooVarContext().put(k, v));
	}

	private Map<String, String> getUserVariablesFromFun() {

		Map<String, String> userVariables = new HashMap<String, String>();

		String fun = FunHelper.SCP_CLO_VARIABLES.getFun();

		TelbetixTable t = getTelbetixServiceGateway().get(TelbetixTable.class, new FUNParser().parse(fun));

		// Rows lacking a VARCOD code or a VARVAL object are skipped. When a code repeats, the
		// later row's value replaces the earlier one in the HashMap.
		t.getRows().stream().forEach(r -> {
			Cell varCod = r.get("VARCOD");
			Cell varVal = r.get("VARVAL");

			if (varCod != null && varCod.getTelbetixObject() != null
					&& !StringUtils.isEmpty(varCod.getTelbetixObject().getCodice()) && varVal != null
					&& varVal.getTelbetixObject() != null) {
				userVariables.put(varCod.getTelbetixObject().getCodice(), varVal.getTelbetixObject().getCodice());
			}
		});

		return userVariables;
	}

	public VariableContext getLooVarContext() {
		return looVarContext.get();
	}

	public LoocupSession getLoocupSession() {
		return loocupSession;
	}

	public void setLoocupSession(LoocupSession loocupSession) {
		this.loocupSession = loocupSession;
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public UserVariablesCache getUserVariablesCache() {
		return userVariablesCache;
	}
}
