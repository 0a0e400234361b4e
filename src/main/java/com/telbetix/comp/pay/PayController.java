package com.telbetix.comp.pay;

import com.telbetix.annotation.Current;
import com.telbetix.annotation.ExternalResources;
import com.telbetix.comp.api.ComponentController;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.pay.Pay;

import java.io.IOException;
import java.io.Reader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.enterprise.inject.Model;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

/**
 * Controller for {@linkplain it.zenviro.comp.pay.Pay}.
 *
 */
@Model
public class PayController extends ComponentController {

	private static final String CHARSET = StandardCharsets.UTF_8.name();
	private static final String MAC = "mac";
	/**
	 * Only status "1" counts as paid. KO is the empty status returned when the check fails.
	 */
	private static final String OK = "1";
	private static final String KO = "";
	private static final String IPN_LISTENER = "ipn_listener";

	@Inject
	@ExternalResources
	private Map<String, String> externalResources;

	@Current
	@Inject
	private Webup webup;

	/**
	 * Calculate the URL for the PayPal cancel transaction.
	 * @param pay
	 * @return the URL for the PayPal cancel transaction
	 * @throws MalformedURLException 
	 * @throws NoSuchAlgorithmException 
	 */
	private static String cancelReturnURL(final Pay pay) throws MalformedURLException, NoSuchAlgorithmException {
		// The empty status never equals OK, so a cancel return can never report payment.
		return returnURLFrom(pay, "");
	}

	/**
	 * Check if the mac of the request parameters is valid
	 * @param pay
	 * @return <code>true</code> if the mac is valid, <code>false</code> otherwise
	 * @throws NoSuchAlgorithmException
	 */
	private static boolean checkResponse(final Pay pay) throws NoSuchAlgorithmException {
		final Map<String, String> m = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		final String status = m.get("status");
		final String custom = m.get("custom");
		final String viewState = m.get("javax.faces.ViewState");
		String mac = Optional.ofNullable(m.get(MAC)).orElse("");
		// Must hash the same concatenation as returnURLFrom: status, then custom (or ""), then
		// view state. A missing mac becomes "" and a null pay yields false.
		return null != pay && mac.equals(pay.mac(status + Optional.ofNullable(custom).orElse("") + viewState));
	}

	/**
	 * Get the base URL of the current application.
	 * @param ec
	 * @return the base URL of the current application
	 * @throws MalformedURLException 
	 */
	private static String getBasicURL(final ExternalContext ec) throws MalformedURLException {
		final URL url = new URL(ec.getRequestScheme(), ec.getRequestServerName(), ec.getRequestServerPort(), ec.getRequestContextPath());
		return url.toExternalForm();
	}

	/**
	 * Get the current URL.
	 * @param ec
	 * @return current URL
	 * @throws MalformedURLException 
	 */
	private static String getCurrentURL(final ExternalContext ec) throws MalformedURLException {
		final URL url = new URL(getBasicURL(ec) + ec.getRequestServletPath());
		return url.toExternalForm();
	}

	/**
	 * Get Facesview state id.
	 * @return Facesview state id
	 */
	private static String getViewState() {
		final FacesContext fc = FacesContext.getCurrentInstance();
		return fc.getApplication().getStateManager().getViewState(fc);
	}

	private static String getViewStateQueryString() {
		final StringBuilder s = new StringBuilder();
		s.append("javax.faces.ViewState=");
		s.append(getViewState());

		return s.toString();
	}

	/**
	 * Calculate the URL for the PayPal return transaction.
	 * @param pay
	 * @return the URL for the PayPal return transaction
	 * @throws MalformedURLException 
	 * @throws NoSuchAlgorithmException 
	 */
	private static String returnURL(final Pay pay) throws MalformedURLException, NoSuchAlgorithmException {
		return returnURLFrom(pay, OK);
	}

	/**
	 * Calculate the URL for the PayPal transaction.
	 * @param pay
	 * @param status
	 * @return the URL for the PayPal transaction
	 * @throws MalformedURLException 
	 * @throws NoSuchAlgorithmException 
	 */
	private static String returnURLFrom(final Pay pay, final String status) throws MalformedURLException, NoSuchAlgorithmException {
		final StringBuilder sb = new StringBuilder(getCurrentURL(FacesContext.getCurrentInstance().getExternalContext()));
		// status
		sb.append("?").append("status").append("=").append(status).append("&");
		// custom
		pay.getCustom().ifPresent(c -> sb.append("custom").append("=").append(c).append("&"));
		// view state and mac
		sb.append(getViewStateQueryString()).append("&");
		// The MAC covers status, custom and view state. For example, status "1", custom "abc" and
		// view state "V" hash "1abcV". Changing this order or content breaks checkResponse.
		sb.append(MAC).append("=").append(pay.mac(status + pay.getCustom().orElse("") + getViewState()));

		return sb.toString();
	}

	/**
	 * @param pay
	 * @return the status if the payment is ok, an empty string otherwise
	 * @throws NoSuchAlgorithmException 
	 */
	public static String status(final Pay pay) throws NoSuchAlgorithmException {
		final FacesContext fc = FacesContext.getCurrentInstance();
		final String status = fc.getExternalContext().getRequestParameterMap().get("status");
		// An ajax request never reports success. The status is returned only when it is "1" and
		// the MAC matches.
		final boolean check = !fc.getPartialViewContext().isAjaxRequest() && OK.equals(status) && checkResponse(pay);

		return check ? status : KO;
	}

	public void checkStatus(final Pay pay) throws NoSuchAlgorithmException, MalformedURLException, IOException {
		final FacesContext fc = FacesContext.getCurrentInstance();
		// A request whose MAC doesn't match is ignored entirely.
		if (checkResponse(pay)) {
			// A cancel return with a valid MAC still runs the dynamisms, with probablyPaid false.
			pay.setProbablyPaid(OK.equals(fc.getExternalContext().getRequestParameterMap().get("status")));

			final String status = fc.getExternalContext().getRequestParameterMap().get("status");
			final String custom = fc.getExternalContext().getRequestParameterMap().get("custom");

			pay.getVariables().put("status", status);
			pay.getVariables().put("custom", custom);

			pay.getDynamisms().forEach(d -> getDynamismManager().execute(d));

			getWebup().clearHistory();

			final ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
			// The redirect keeps only the view state, so status, custom and mac leave the address.
			// This happens after the dynamisms and the history clear.
			ec.redirect(getCurrentURL(ec) + "?" + getViewStateQueryString());
		}
	}

	Map<String, String> getExternalResources() {
		return externalResources;
	}

	private Path getPaypalConf() {
		return Paths.get(getExternalResources().get("paypalConf"));
	}

	private Properties getPaypalProperties() throws IOException {
		final Properties properties = new Properties();
		// The PayPal configuration file named by the "paypalConf" resource is read as US-ASCII
		// properties.
		try (Reader r = Files.newBufferedReader(getPaypalConf(), StandardCharsets.US_ASCII)) {
			properties.load(r);
		}
		return properties;
	}

	Webup getWebup() {
		return webup;
	}

	private String notifyURL() throws IOException {
		// Parsing checks the ipn_listener value and throws MalformedURLException when it isn't a
		// valid URL.
		final URL url = new URL(getPaypalProperties().getProperty(IPN_LISTENER));
		return url.toExternalForm();
	}

	void setExternalResourcesInstance(final Map<String, String> externalResources) {
		this.externalResources = externalResources;
	}

	void setWebup(final Webup webup) {
		this.webup = webup;
	}

	public String url(final Pay pay) throws NoSuchAlgorithmException, IOException {
		final String url = pay.getURL();

		final StringBuilder r = new StringBuilder(url);
		// The pay URL is expected to already carry a query string. "&" is added only when it
		// doesn't already end with one.
		if (!url.endsWith("&")) {
			r.append("&");
		}
		r.append("return=");
		// Each return URL contains its own "?" and "&", so it is encoded to stay a single
		// parameter value.
		r.append(URLEncoder.encode(returnURL(pay), CHARSET));
		r.append("&");
		r.append("cancel_return=");
		r.append(URLEncoder.encode(cancelReturnURL(pay), CHARSET));
		r.append("&");
		r.append("notify_url=");
		r.append(URLEncoder.encode(notifyURL(), CHARSET));

		return r.toString();
	}

}
