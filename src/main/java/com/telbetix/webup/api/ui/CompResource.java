package com.telbetix.webup.api.ui;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.user.SessionManager;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.ComponentType;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.scheda.Scheda;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The JSON of a component for the web components, at ui/comp: the request (CompRequest) names the
 * FUN and the kind of component (a ComponentType: EXD, MAT, LAB...); the component is loaded as the
 * page loads it and answered as TelbetixUIComponentToJson gives it. Only for a session with a
 * logged-in user.
 */
@RequestScoped
@Path("ui")
public class CompResource {

	@Inject
	@Current
	private Instance<Webup> webup;

	@Inject
	private TelbetixUIComponentToJson toJson;

	@Context
	private HttpServletRequest request;

	@POST
	@Path("comp")
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public Response comp(CompRequest req) throws Exception {
		// getSession(false) gives no new session to a request that has none, so such a request is
		// answered 401 instead.
		HttpSession session = request.getSession(false);
		if (session == null || session.getAttribute(SessionManager.AUTHENTICATED_USER_KEY) == null) {
			return Response.status(Response.Status.UNAUTHORIZED).build();
		}
		// The type must be the exact name of a ComponentType; any other value makes valueOf throw
		// before anything is loaded.
		ComponentType type = ComponentType.valueOf(req.getType());
		BasicTelbetixUIComponent comp = type.newComponent(Scheda.newKey(type.name()));
		comp.setFun(req.getFun());
		((ComponentDAO) CDIServiceLocator.createInstance(type.getTypeLiteral().getType())).load(comp, webup.get());
		return Response.ok(toJson.getJson(comp)).build();
	}
}
