/*
 * Adds every entry of the configured header map to each response before the rest of the chain
 * runs. When the map is null no headers are added.
 */
package com.telbetix.webup.servlets.filters;

import com.telbetix.webup.config.WebUPConfig;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebFilter(filterName = "X-HEADERS", urlPatterns = { "/*" })
public class XHeadersFilter implements Filter {

	protected static final Logger LOGGER = LoggerFactory.getLogger(XHeadersFilter.class);

	@Inject
	private WebUPConfig config;

	/**
	 * Default constructor.
	 */
	public XHeadersFilter() {
		// do nothing
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletResponse res = (HttpServletResponse) response;

		// Adds http headers to http response, if present
		if (config.getHttpHeadersMap() != null) {
			// addHeader appends rather than replaces, so a name that already has a value gains a
			// second one.
			config.getHttpHeadersMap().forEach((k, v) -> {
				res.addHeader(k, v);
			});
		}

		// Headers are set before this call because once later code commits the response, headers
		// added afterwards are no longer sent.
		chain.doFilter(request, response);

	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		// do nothing
	}

	@Override
	public void destroy() {
		// do nothing
	}

}
