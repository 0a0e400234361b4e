/*
 * Wraps the JSF resource handler so that the library named "er" is served by an
 * ExternalResourceProvider, while every other library goes to the wrapped handler.
 */
package com.telbetix.util;

import javax.faces.application.Resource;
import javax.faces.application.ResourceHandler;
import javax.faces.application.ResourceHandlerWrapper;

public class ExternalResourceHandler extends ResourceHandlerWrapper {
	
    private final ResourceHandler wrapped;
    private static final String EXTERNAL_RESOURCES = "er";
    
    public ExternalResourceHandler(ResourceHandler wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource createResource(String resourceName, String libraryName) {
        return createResource(resourceName, libraryName, null);
    }
    
    @Override
    public Resource createResource(String resourceName, String libraryName, String contentType) {
        Resource resource = null;
        //Provide our own implementation for the library "er"
        if (EXTERNAL_RESOURCES.equals(libraryName)) {
        	// The provider carries only the library and resource names; the file behind them is
        	// looked up later from those names.
        	resource = new ExternalResourceProvider();
            resource.setLibraryName(libraryName);
            resource.setResourceName(resourceName);
        } else {
        	//Default behaviour
        	resource = getWrapped().createResource(resourceName, libraryName);
        }
        return resource;
    }

    @Override
    public ResourceHandler getWrapped() {
        return wrapped;
    }

    @Override
    public boolean libraryExists(String libraryName) {
        // Reports "er" as existing even when no real library of that name is found, so JSF accepts
        // references to it.
        return super.libraryExists(libraryName) || EXTERNAL_RESOURCES.equals(libraryName);
    }
}
