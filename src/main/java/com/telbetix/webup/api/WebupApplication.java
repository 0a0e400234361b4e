package com.telbetix.webup.api;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * The JAX-RS application: its resources answer under /api.
 */
@ApplicationPath("api")
public class WebupApplication extends Application {
}
