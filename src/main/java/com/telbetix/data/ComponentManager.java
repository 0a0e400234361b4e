package com.telbetix.data;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.gui.ViewUpdate;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.data.IdentifiableComponent;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.stream.Stream;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;

/**
 * Finds the components of the page by key, and loads again the components whose data must be
 * updated.
 */
@RequestScoped
public class ComponentManager implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@Current
	private Instance<Webup> webup;

	/** The component of that key in the page; null when none. */
	public TelbetixUIComponent getIdentifiableComponentByKey(String key) {
		Webup page = webup.get();
		// The page itself is checked before its descendants, and the first component with the key
		// wins.
		return find(Stream.concat(Stream.of(page), page.descendantsStream()), key);
	}

	/** The component of that key among the parent and what it holds; null when none. */
	public TelbetixUIComponent getIdentifiableComponentById(TelbetixUIComponent parent, String id) {
		// The id is matched against each component's key, as in the page lookup.
		return parent == null ? null : find(Stream.concat(Stream.of(parent), parent.descendantsStream()), id);
	}

	private static TelbetixUIComponent find(Stream<TelbetixUIComponent> components, String key) {
		// A null key finds nothing, instead of matching components that have no key.
		return key == null ? null : components.filter(c -> key.equals(c.getKey())).findFirst().orElse(null);
	}

	/**
	 * Loads the component again through the DAO of its kind, and redraws the page. The page itself
	 * (the terminal's comp load, answered while the page is drawn) is opened again on the FUN set on
	 * it, which it runs as it runs the FUN of its address.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void onDataUpdate(@Observes @DataUpdate IdentifiableComponent component) throws UnsupportedEncodingException {
		if (component instanceof Webup) {
			FacesContext context = FacesContext.getCurrentInstance();
			// Example: context "/app" and view "/protected/web/webup.xhtml" give
			// "/app/protected/web/webup.jsf".
			String page = context.getExternalContext().getRequestContextPath() + context.getViewRoot().getViewId().replace(".xhtml", ".jsf");
			RequestContext.getCurrentInstance()
					.execute("window.location.href='" + page + "?fun=" + URLEncoder.encode(((Webup) component).getPageFun(), "UTF-8") + "'");
		} else if (component instanceof TelbetixUIComponent) {
			TelbetixUIComponent comp = (TelbetixUIComponent) component;
			// The DAO is chosen by the type literal of the component's kind.
			ComponentDAO dao = CDIServiceLocator.createInstance(comp.getComponentType().getTypeLiteral().getType());
			// Cleared first, so data of the previous FUN does not mix with the new load.
			comp.clear();
			// Loaded against the component's own page when it has one, else against the current
			// page.
			dao.load(comp, comp.getWebup() != null ? comp.getWebup() : webup.get());
			webup.get().updateView();
		}
	}

	public void onViewUpdate(@Observes @ViewUpdate IdentifiableComponent component) {
		webup.get().updateView();
	}
}
