/*
 * Asks the provider server small questions by filling a FUN template with MessageFormat, sending
 * it through the gateway as a tree request and reading the first child of the answer's root.
 * Descriptions, existence checks and spotlight commands all go through first(). The metadata and
 * raw XML calls catch their failures, log them and return "". getLoginModuleInfo builds an id from
 * the fields of the current provider session.
 */
package com.telbetix.comp.webup.dao;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.data.TelbeTixConnectionFactory;
import com.telbetix.user.SessionManager;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequestScoped
public class FunUtilityDAOImpl implements FunUtilityDAO, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(FunUtilityDAOImpl.class);

	/** The object's description: the text of the first node. */
	static final String DEC_FUN = "F(TRE;OBJ_DEC;) 1({0})";

	/** Whether the object exists: a first node with code 1. */
	static final String EXISTS_FUN = "F(TRE;OBJ_EXISTS;) 1({0})";

	/** The FUN of a spotlight command: the Exec of the first node. */
	static final String SPOTLIGHT_COMMAND_FUN = "F(TRE;{0};CMD) INPUT({1})";

	/** What tells one provider connection from another, so cached descriptions don't mix. */
	public static class LoginModuleInfo implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String id;

		LoginModuleInfo(String id) {
			this.id = id;
		}

		public String getID() {
			return id;
		}
	}

	@Inject
	private TelbetixServiceGateway gateway;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private TelbeTixConnectionFactory connectionFactory;

	/**
	 * Arguments fill {0}, {1} in order. The result is null when the answer's root has no children,
	 * which each caller turns into its own empty value.
	 */
	private TelbetixTreeNode first(String template, Object... args) {
		TelbetixTreeNode root = gateway.get(TelbetixTreeNode.class, MessageFormat.format(template, args));
		return root.getChildren().isEmpty() ? null : root.getChildren().get(0);
	}

	@Override
	public String getDec(TelbetixObject so) {
		TelbetixTreeNode node = first(DEC_FUN, so.getCanonicalForm());
		return node == null ? "" : node.getTesto();
	}

	@Override
	public void getMultipleDec(List<TelbetixObject> objects) {
		// Makes one server call per object, in list order, changing each object in place.
		objects.forEach(so -> so.setTesto(getDec(so)));
	}

	@Override
	public Boolean existsObject(TelbetixObject so) {
		TelbetixTreeNode node = first(EXISTS_FUN, so.getCanonicalForm());
		// Gives false both when there is no node and when its code is anything but "1".
		return node != null && "1".equals(node.getCodice());
	}

	@Override
	public String executeDefaultSpotlightCommand(String command, String service) {
		// Service comes before command because {0} is the service slot: service S and command C
		// give F(TRE;S;CMD) INPUT(C).
		TelbetixTreeNode node = first(SPOTLIGHT_COMMAND_FUN, service, command);
		return node == null ? null : node.getUserObject().getExec();
	}

	@Override
	public String getConnectionMetadata() {
		try {
			return connectionFactory.getConnection().getMetaData();
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught here; an Error still propagates.
			LOGGER.error("No connection metadata: {}", e.getMessage());
			return "";
		}
	}

	@Override
	public String getXML(String fun) {
		try {
			return gateway.getXML(fun);
		} catch (IOException | NoSuchAlgorithmException e) {
			LOGGER.error("FUN {} failed: {}", fun, e.getMessage());
			return "";
		}
	}

	public LoginModuleInfo getLoginModuleInfo() {
		LoocupSession s = sessionManager.getLoocupSession();
		// With no session the id is "", so every request without a session shares one id.
		// Otherwise the fields are joined as provider|system|environment|user.
		return new LoginModuleInfo(s == null ? "" : s.getTelbetixProvider() + "|" + s.getAs400() + "|" + s.getEnvAS400() + "|" + s.getUserAS400());
	}
}
