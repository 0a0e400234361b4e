/*
 * Holds one random UUID token for each JSF view. The token is created once after the bean is built
 * and lasts as long as the view; the bean is Serializable so it can be stored with the view state.
 */
package com.telbetix.webup.csrf;

import java.io.Serializable;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Named;

@ViewScoped
@Named
public class CsrfViewManager implements Serializable {
    private static final long serialVersionUID = 1L;

    private String csrfViewToken;
    
    @PostConstruct
    public void init() {
        setCsrfViewToken(UUID.randomUUID() + "");
    }

    public String getCsrfViewToken() {
        return csrfViewToken;
    }

    public void setCsrfViewToken(String csrfViewToken) {
        this.csrfViewToken = csrfViewToken;
    }

}
