package it.zenviro.webapp.telbetix.model.dao.impl.conf;

import com.telbetix.fun.FunBuilder;
import com.telbetix.telbetix.connector.fun.FUN;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

/**
 * Gives the FUN of a text, as the FUN builder reads it.
 */
@ApplicationScoped
public class FUNProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private FunBuilder funBuilder;

	public FUN parse(String fun) {
		// Parsing is done entirely by the injected builder; this bean only lets callers obtain
		// FUNs by injection.
		return funBuilder.buildStrFun(fun);
	}
}
