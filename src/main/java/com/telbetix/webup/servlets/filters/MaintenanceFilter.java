/*
 * Redirects every request to a maintenance page while the injected configuration has maintenance
 * switched on, and passes requests down the chain otherwise. Requests for the maintenance page
 * itself and for faces resources are let through, so the page and its assets can load instead of
 * redirecting again. The web or mobile variant is chosen first by a forced device view in the
 * configuration, and otherwise by the user agent.
 */
package com.telbetix.webup.servlets.filters;

import com.telbetix.webup.config.WebUPConfig;
import com.telbetix.webup.interactive.mobile.UAgentInfo;
import com.telbetix.webup.interactive.mobile.UserAgentUtils;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebFilter(filterName = "maintenance", urlPatterns = { "/*" })
public class MaintenanceFilter implements Filter {

	private static final String WEB_MAINT_PAGE = "/views/web/webupmaintenance.jsf";

	private static final String MOBILE_MAINT_PAGE = "/views/mobile/webupmaintenance.jsf";

	@Inject
	private WebUPConfig config;

	// A plain substring test, so a match anywhere in the URI counts, not only in the path prefix.
	private static boolean isValidPath(HttpServletRequest req) {
		String uri = req.getRequestURI();
		return uri.contains("webupmaintenance") || uri.contains("/javax.faces.resource/");
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

		HttpServletRequest req = (HttpServletRequest) request;
		
		if (getConfig().isShowMaintenancePage() && !isValidPath(req)) {
			// Redirect request to maintenance page
			HttpServletResponse res = (HttpServletResponse) response;
			res.sendRedirect(req.getContextPath() + maintenancePage(req));
		} else {
			// Let the request continue
			chain.doFilter(request, response);
		}
	}


	private String maintenancePage(HttpServletRequest req) {
		UAgentInfo info = UserAgentUtils.toUAgentInfo(req);
		String page;
		// A non-empty forced view overrides detection. "W" and unknown codes give the web page,
		// "P" gives the mobile page, and "T" follows the tablet-as-mobile setting.
		if (null != getConfig().getForceDeviceView() && !getConfig().getForceDeviceView().isEmpty()) {
			switch (getConfig().getForceDeviceView()) {
				case "W":
					page = WEB_MAINT_PAGE;
					break;
				case "T":
					if (getConfig().isTabletAsMobile())
						page = MOBILE_MAINT_PAGE;
					else
						page = WEB_MAINT_PAGE;
					break;
				case "P":
					page = MOBILE_MAINT_PAGE;
					break;
				default:
					page = WEB_MAINT_PAGE;
			}
		} else {

			// An agent that is neither a phone nor a tablet gets the web page. Otherwise a
			// smartphone always gets the mobile page, and other phones or tablets get it only when
			// tablets count as mobile.
			if ((!info.isMobilePhone) && (!info.isTierTablet))
				page = WEB_MAINT_PAGE;
			else {
				if (info.detectSmartphone()) {
					page = MOBILE_MAINT_PAGE;
				} else if (getConfig().isTabletAsMobile())
					page = MOBILE_MAINT_PAGE;
				else
					page = WEB_MAINT_PAGE;
			}
		}
		return page;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	// doFilter and maintenancePage read the configuration through this accessor, not through the
	// field.
	WebUPConfig getConfig() {
		return config;
	}
}
