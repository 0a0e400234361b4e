/*
 * Builds folder paths for the application. askFolderToJaser12 turns up to three parameters into an
 * OGG_FLR FUN call through the service gateway and evaluates the code of the first returned node
 * that carries an object. induceFolder joins parameter segments onto a root that is either passed
 * in or read from the [AZI.OGG] variable, and isPathDirObject decides which. Both resolve
 * expressions through the injected variable context.
 */
package com.telbetix.service;

import com.auth0.jwt.internal.org.apache.commons.lang3.StringUtils;
import com.telbetix.annotation.LooVar;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.text.MessageFormat;

import javax.enterprise.inject.Instance;
import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderService implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(FolderService.class);
	
	/**
	 * A single backslash, so paths are joined Windows-style.
	 */
	private final static String SEPARATOR = "\\";
	
	@Inject
    @LooVar
    protected Instance<VariableContext> looVarContext;
	
	@Inject
    private TelbetixServiceGateway telbetixServiceGateway;
	
	public VariableContext getLooVarContext() {
		return looVarContext.get();
	}
	
	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}
	
	/**
	 * Missing or null parameters become empty strings, so ["J1"] formats OGG_FLR with J1, "" and
	 * "". The result is the evaluated codice of the first child that has a user object; children
	 * without one are skipped. Null comes back when the gateway returns no tree or no child
	 * qualifies.
	 */
	public String askFolderToJaser12(String[] params) {
		
		String tipo="";
		String parametro="";
		String codice="";
		
		if(params != null) {
			if(params.length >= 1)
				tipo = params[0];
			if(params.length >= 2)
				parametro = params[1];
			if(params.length >= 3)
				codice = params[2];
		}
		
		String fun = MessageFormat.format(FunHelper.OGG_FLR.getFun(), tipo, parametro, codice);
		
		LOGGER.debug("Resulting fun is: {}", fun);
		TelbetixTreeNode root = getTelbetixServiceGateway().get(TelbetixTreeNode.class, new FUNParser().parse(fun));
		if(root != null)
			LOGGER.debug("Resulting tree is: {}", root.getDebugInfo());
		
		// Ciclo i figli per recuperare il path dei files
		if(root != null) {
			for(TelbetixTreeNode telbetixTreeNode: root.getChildren()) {
				TelbetixObject so = telbetixTreeNode.getUserObject();
				
				if(so != null)
					return getLooVarContext().evaluateExpression(so.getCodice());
			}
		}
		
		return null;
	}
	
	public String induceFolder(String[] params) {
		
		int startSubFolderIndex=0;
		String rootFolder = null;
		
		
		// The root is taken from the parameters only when there are at least three and the first
		// two name a path-directory object. Otherwise every parameter, including the first two,
		// becomes a subfolder of the [AZI.OGG] root.
		if(params.length>=3 && isPathDirObject(params[0], params[1]))
		{
			// la cartella base è esplicita
			rootFolder= params[2];
			startSubFolderIndex=3;
		} else
		{
			// La root è ricavata dalla variabile [AZI.OGG]
			rootFolder=  getLooVarContext().evaluateExpression("[AZI.OGG]");
			startSubFolderIndex=0;
		}
		
		// Recupero i subdir passati a questo metodo e li aggiungo al path principale
		String subDirPath="";
		// Each non-empty segment goes through FileUtility.validateStringAsPath and is joined with
		// a backslash. The first segment gets no leading separator when the root already ends with
		// one. Example: ["J1","PATHDIR","C:\base","a","","b"] gives C:\base\a\b if validation
		// keeps a and b unchanged.
		for (int i = startSubFolderIndex ; i < params.length; i++) {
			// escludo i parametri vuoti
			if (!StringUtils.isEmpty(params[i]))
			{
				if(subDirPath.isEmpty() && StringUtils.endsWith(rootFolder, SEPARATOR))
				{
					// senza il separatore
					subDirPath = subDirPath + FileUtility.validateStringAsPath(params[i]); 
				} else
				{
					subDirPath = subDirPath + SEPARATOR + FileUtility.validateStringAsPath(params[i]);
				}
			}
		}
		
		return rootFolder + subDirPath;
	}
	
	/**
	 * True for J1 with parameter PATHDIR, or for J6 with any non-empty parameter, both compared
	 * ignoring case.
	 */
	private boolean isPathDirObject (String aTipo, String aParametro) {

		if ("J1".equalsIgnoreCase(aTipo) && "PATHDIR".equalsIgnoreCase(aParametro)) {
			return true;
		}
		if ("J6".equalsIgnoreCase(aTipo) && !StringUtils.isEmpty(aParametro)) {
			return true;
		}
		return false;
	
	}

	
}
