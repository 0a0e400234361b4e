/*
 * Liveness probe: GET health/livez always answers 200 with an empty string body and checks no
 * configuration or dependency.
 */
package com.telbetix.webup.api.controller;

import javax.enterprise.context.ApplicationScoped;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@ApplicationScoped
@Path("health")
@Produces(MediaType.APPLICATION_JSON)
public class LivezController {
	
	@GET
	@Path("livez")
	public Response livez() {	
			return Response.ok("").build();	
	}
}
