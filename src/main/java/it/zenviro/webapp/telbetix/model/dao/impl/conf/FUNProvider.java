package it.zenviro.webapp.telbetix.model.dao.impl.conf;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import java.io.Serializable;

import javax.enterprise.context.ApplicationScoped;

/**
 * Reads FUN texts.
 */
@ApplicationScoped
public class FUNProvider implements Serializable {

	private static final long serialVersionUID = 1L;

	public FUN parse(String fun) {
		return new FUNParser().parse(fun);
	}
}
