/*
 * Readiness probe at GET health/readyz. It reports ready only when the injected WebUPConfig has a
 * non-empty login mode; otherwise it logs at debug level and returns a 500.
 */
package com.telbetix.webup.api.controller;

import com.telbetix.webup.config.WebUPConfig;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ApplicationScoped
@Path("health")
@Produces(MediaType.APPLICATION_JSON)

public class ReadyzController {
	protected static final Logger LOGGER = LoggerFactory.getLogger(ReadyzController.class);

	@Inject
	private WebUPConfig webUpConfig;
	
	@GET
	@Path("readyz")
	public Response readyz() {

			// StringUtils.isEmpty treats both null and "" as empty, so a missing login mode and a
			// blank one both fail the probe.
			if(StringUtils.isEmpty(webUpConfig.getLoginMode())) {
				LOGGER.debug("There aren't actives login modules");
				return Response.serverError().build();
			}
			
			return Response.ok("").build();
		
	}
}
