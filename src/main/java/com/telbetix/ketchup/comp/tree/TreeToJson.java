/*
 * Serializes a loaded Tree to JSON through KetchupTree2DTOConverter, after filling a
 * KetchupOptions with context root, right-click flag, locale, component key, config and session
 * settings, combo cache and the tree itself as variable context. A null or not yet loaded tree
 * yields "{}". After a successful serialization the tree is flagged kup-loaded.
 */
package com.telbetix.ketchup.comp.tree;

import com.telbetix.annotation.ComboCache;
import com.telbetix.annotation.RightClickEnabled;
import com.telbetix.ketchup.dto.comp.mat.KetchupOptions;
import com.telbetix.ketchup.dto.converter.KetchupTree2DTOConverter;
import com.telbetix.user.SessionManager;
import com.telbetix.webui.WebUpController;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.comp.tree.Tree;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;
import java.util.Map;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.json.bind.Jsonb;
import javax.json.bind.JsonbBuilder;
import javax.servlet.ServletContext;

@Named
@RequestScoped
public class TreeToJson {

	@Inject
	private KetchupTree2DTOConverter treeConverter;

	@Inject
	@RightClickEnabled
	private boolean rightClickEnabled;
	
	@Inject
	private WebUPConfig config;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private WebUpController webUpController;
	
	@Inject
	@ComboCache
	private Map<String, List<TelbetixObject>> comboCache;

	@Inject
	private ServletContext servletContext;
	
	
	public String toJson(Tree tree) {
		if (tree == null || !tree.isLoaded()) {
			return "{}";
		} else {
			KetchupOptions options = new KetchupOptions();
			options.setContextRoot(servletContext.getContextPath());
			options.setRightClickEnabled(rightClickEnabled);
			options.setLocale(tree.getWebup().getLocale());
			options.setMainComponentId(tree.getKey());
			if(config!=null)
				options.setWebUPConfigObjectSearchFun(config.getObjectSearchFun());
			if(sessionManager!=null)
				options.setSessionManagerIsMobile(sessionManager.isMobile());
			options.setComboCache(comboCache);
			options.setVariableContext(tree);
			options.setTooltipIsEnabled(config.isTooltipIsEnabled());
			// Any exception from the controller while reading the compatibility flag is swallowed
			// and the flag set to false, so the tree still serializes.
			try {
				options.setLoocupCompatibility(webUpController.isLoocupCompatibility());
			} catch (Exception e) {
				options.setLoocupCompatibility(false);
			}
			
			  Jsonb jsonb = JsonbBuilder.create(); 
			  String json = jsonb.toJson(getTreeConverter().convert(tree,options.getContextRoot(), options));
			// Set only after toJson returns, so a conversion that throws leaves the flag
			// untouched.
			tree.setKupLoaded(true);
			return json;
		}
	}
	
	private KetchupTree2DTOConverter getTreeConverter() {
		// Falls back to a directly built converter when none was injected, for example when the
		// bean is created outside CDI.
		if (treeConverter == null) {
			treeConverter = new KetchupTree2DTOConverter();
		}
		return treeConverter;
	}
}
