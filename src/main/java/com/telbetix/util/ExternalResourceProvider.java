/*
 * JSF resource whose content is read from a file path looked up by resource name in a map obtained
 * through CDI. It supplies the input stream, the request path, the response headers and a
 * freshness check: the file time is read once, kept in lastModified, and compared with the
 * browser's If-Modified-Since header to decide whether the content must be sent again.
 */
package com.telbetix.util;

import com.telbetix.webup.config.ExternalResourcesAnnotationLiteral;

import it.zenviro.cdi.workaround.CDIServiceLocator;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.faces.application.Resource;
import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalResourceProvider extends Resource{
    
	private static final Logger LOGGER = LoggerFactory.getLogger(ExternalResourceProvider.class);
	private static final String If_MODIFIED_SINCE_HEADER_KEY = "If-Modified-Since";
    /**
     * HTTP date form with English day and month names; it both formats Last-Modified and parses
     * If-Modified-Since.
     */
    private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss zzz",Locale.US);
    
    private Map<String, String> map;
    /**
     * Filled on first need from the file time and then reused for the life of this instance.
     */
    private ZonedDateTime lastModified;

    @Override
    public InputStream getInputStream() throws IOException {
        // Returns null when the resource name has no entry in the map.
        InputStream is = null;
        //LOAD FROM FILE
        Optional<Path> p = getPathByProperty(getResourceName());
        if(p.isPresent()){
            is = Files.newInputStream(p.get());
        }
        return is;
    }
    
    /**
     * An empty Optional means the name is not in the map; a present path may still point to a
     * missing file.
     */
    private Optional<Path> getPathByProperty(String name) {
        String pathAsString = getMap().get(name); //Get path from properties
        Path path = null;
        LOGGER.info("getPathByProperty of resource: " +name + " is:" +pathAsString);
        if(null != pathAsString) {
            path = Paths.get(getMap().get(name));
        }
        return Optional.ofNullable(path);
    }
    
    public Map <String,String> getResponseHeaders() {
    	Map <String,String> m = new HashMap<>();
    	if(getLastModified() == null) {
    		updateLastModified();
    	}
    	if(null != getLastModified()) {
    		m.put("Last-Modified", getLastModified().format(DATE_TIME_FORMATTER));	
    	}    	
    	// The check is case-sensitive, so only names containing upper-case CSS get the text/css
    	// content type.
    	if (getResourceName().contains("CSS")) {
    		m.put("Content-Type", "text/css");
		}
    	return m;
    }

    private void updateLastModified() {
		Optional<Path> p = getPathByProperty(getResourceName());
        if(p.isPresent()){
        	// Integer division drops the milliseconds, e.g. 1234567 ms becomes 1234000 ms.
        	Date lastModifiedDate = new Date(p.get().toFile().lastModified() / 1000 * 1000);
        	// Whole seconds in GMT, as an HTTP date holds them, so If-Modified-Since compares equal.
        	setLastModified(ZonedDateTime.ofInstant(lastModifiedDate.toInstant(), ZoneId.of("GMT")));
        }
	}

	@Override
    public String getRequestPath() {
        // Builds context path + /javax.faces.resource/ + URL-encoded name + .jsf?ln= + library,
        // e.g. context /app, name "a b.css" and library er give
        // /app/javax.faces.resource/a+b.css.jsf?ln=er.
        StringBuilder buf = new StringBuilder(FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath());
        buf.append("/javax.faces.resource");
        String path = null;

        try {
            path = buf.append("/").append(URLEncoder.encode(getResourceName(), StandardCharsets.UTF_8.name())).append(".jsf?ln=").append(getLibraryName()).toString();
        } catch (UnsupportedEncodingException ex) {
            LOGGER.error(null, ex);
        }
        return path;
    }


    @Override
    public URL getURL() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean userAgentNeedsUpdate(FacesContext context) {
        Map<String, String> requestHeaders = context.getExternalContext().getRequestHeaderMap();
        boolean needsUpdate = true;
        // Without the header the content is always sent.
        if (requestHeaders.containsKey(If_MODIFIED_SINCE_HEADER_KEY)) {
            needsUpdate = userAgentNeedsUpdate(requestHeaders.get(If_MODIFIED_SINCE_HEADER_KEY));
        }

        return needsUpdate;
    }

    private boolean userAgentNeedsUpdate(String ifModifiedSince) {
        boolean needsUpdate = true;
        // A header not in the expected form makes parse throw a DateTimeParseException.
        ZonedDateTime modifiedSince = ZonedDateTime.parse(ifModifiedSince, DATE_TIME_FORMATTER);
        if(getLastModified() == null) {
    		updateLastModified();
    	}
        // An equal time counts as unchanged; a missing file time forces an update.
        needsUpdate = null == getLastModified() || getLastModified().isAfter(modifiedSince);
        return needsUpdate;
    }

	private Map<String, String> getMap() {
		if(null == map) {					    	
			// Created once per instance through the CDI locator, selected by the
			// external-resources qualifier.
			map = (Map) CDIServiceLocator.createInstance(Object.class, new Annotation[] { new ExternalResourcesAnnotationLiteral() });
		}
		return map;
	}

	public ZonedDateTime getLastModified() {
		return lastModified;
	}

	public void setLastModified(ZonedDateTime lastModified) {
		this.lastModified = lastModified;
	}
    
    
    
}
