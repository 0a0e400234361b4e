package com.telbetix.comp.pay;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ws.rs.POST;
import javax.ws.rs.Path;

@Path("paypal")
@Stateless
public class PayListener {

	@EJB
	private PaypalEAO payEAO;

	/**
	 * Takes the raw POST body at paypal/listener. It always answers with an empty body, whatever
	 * happens during processing.
	 */
	@POST
	@Path("listener")
	public String listen(final String message) {
		// the notification is handled asynchronously, so the response is returned at once
		getPayEAO().notifyIPN(message);
		return "";
	}

	PaypalEAO getPayEAO() {
		return payEAO;
	}

	void setPayEAO(final PaypalEAO payEAO) {
		this.payEAO = payEAO;
	}

}
