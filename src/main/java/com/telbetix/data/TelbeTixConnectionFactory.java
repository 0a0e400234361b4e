/*
 * Wraps the current user's provider session in a Connection whose only real work is fetching
 * metadata from the provider server. Each getConnection call builds a new anonymous Connection
 * around the session object read at that moment.
 */
package com.telbetix.data;

import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.telbetix.connector.Connection;
import com.telbetix.user.SessionManager;

import java.io.IOException;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

/**
 * Gives the connection of the session's provider session.
 */
@RequestScoped
public class TelbeTixConnectionFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	private SessionManager sessionManager;

	public Connection getConnection() {
		// The session is read once here, so the Connection keeps using this object even if the
		// manager's session changes later.
		LoocupSession session = sessionManager.getLoocupSession();
		return new Connection() {

			@Override
			public String getMetaData() {
				try {
					// Nothing is cached: every getMetaData call makes a new provider call.
					ProviderResponse response = TelbetixProviderCall.metadata(session);
					// Any answer other than OK, such as ERROR or CHANGE_PASSWORD_EXCEPTION,
					// becomes an unchecked exception carrying the provider's error text.
					if (response.getType() != ProviderResponseType.OK) {
						throw new IllegalStateException(TelbetixProviderCall.errorText(response));
					}
					return response.getText();
				} catch (NoSuchAlgorithmException | IOException e) {
					throw new IllegalStateException("Provider not reachable: " + e.getMessage(), e);
				}
			}

			@Override
			public void close() {
				// the provider session stays open: closing it is the logout's work
			}
		};
	}
}
