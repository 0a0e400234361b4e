/*
 * Hands PayPal IPN messages to the DAO on a separate asynchronous call, so the caller does not
 * wait for processing.
 */
package com.telbetix.comp.pay;

import java.io.IOException;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;
import javax.inject.Inject;

@Stateless
public class PaypalEAO {

	@Inject
	private PayDAO payDAO;

	@Asynchronous
	public void notifyIPN(final String message) {
		try {
			getPayDAO().notifyIPN(message);
		} catch (IOException e) {
			// An IOException is printed, not rethrown, so the caller never sees it.
			e.printStackTrace();
		}
	}

	PayDAO getPayDAO() {
		return payDAO;
	}

	void setPayDAO(final PayDAO payDAO) {
		this.payDAO = payDAO;
	}

}
