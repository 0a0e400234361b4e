/*
 * Produces the @CurrentSession LoocupSession for a request: a session observed through a CDI event
 * during the request is returned, otherwise the one held by SessionManager.
 */
package com.telbetix.user;

import com.telbetix.connection.loocupserver.CurrentSession;
import com.telbetix.connection.loocupserver.LoocupSession;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.enterprise.inject.Produces;
import javax.inject.Inject;

@Model
public class LoocupSessionManager {

    /**
     * Through Instance, SessionManager is resolved only when no event has supplied a session.
     */
    @Inject
    private Instance<SessionManager> sessionManager;

    private LoocupSession loocupSession;

    public void updateLoocupSession(@Observes LoocupSession loocupSession) {
        this.loocupSession = loocupSession;
    }

    @Produces
    @CurrentSession
    public LoocupSession getLoocupSession() {
        // La sessione ricevuta tramite evento ha la precedenza su quella del SessionManager
        if (null != loocupSession) {
            return loocupSession;
        }
        return this.sessionManager.get().getLoocupSession();
    }

}
