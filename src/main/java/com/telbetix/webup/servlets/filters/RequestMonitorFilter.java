/*
 * Times each request while the injected session monitor has monitoring on. The filter numbers the
 * request, runs the rest of the chain, and then hands the request, its number and the start and
 * end instants to the monitor's trace. With monitoring off the request simply continues.
 */
package com.telbetix.webup.servlets.filters;

import com.telbetix.monitor.SessionMonitor;

import java.io.IOException;
import java.time.Instant;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@WebFilter(filterName = "requestMonitor", urlPatterns = "/*")
public class RequestMonitorFilter implements Filter {

	@Inject
	private SessionMonitor sessionMonitor;

	protected static final Logger LOGGER = LoggerFactory.getLogger(RequestMonitorFilter.class);

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		// Taken before the monitoring check, so the clock is read even when monitoring is off.
		Instant startTime = Instant.now();

		if (sessionMonitor.isSessionMonitoring()) {

			LOGGER.info("Monitoring request start " + startTime);

			HttpServletRequest httpRequest = (HttpServletRequest) request;

			// The monitor hands out the number, so numbering is shared across all requests it
			// sees.
			Long requestNumber = sessionMonitor.incrementRequestNumber();

			// The request number is stored before the chain runs so that downstream code can read
			// it under "telbetix-req-uuid".
			httpRequest.setAttribute("telbetix-req-uuid", requestNumber);
			chain.doFilter(request, response);

			Instant endTime = Instant.now();

			// This is not in a finally block, so when the chain throws, trace is not called for
			// that request.
			sessionMonitor.trace(httpRequest, requestNumber, startTime, endTime);

		} else {
			chain.doFilter(request, response);
		}


	}


	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	@Override
	public void destroy() {

	}

}
