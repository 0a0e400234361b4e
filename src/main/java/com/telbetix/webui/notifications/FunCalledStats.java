/*
 * Holds a per-session list of fun requests exposed to views by name. The list starts empty and
 * non-null, and the setter stores the given list reference in place of the current one.
 */
package com.telbetix.webui.notifications;

import com.telbetix.connection.loocupserver.FunRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.enterprise.context.SessionScoped;
import javax.inject.Named;

@Named
@SessionScoped
public class FunCalledStats implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private List<FunRequest> listOfFunCalled=new ArrayList<FunRequest>();

	public List<FunRequest> getListOfFunCalled() {
		return listOfFunCalled;
	}

	public void setListOfFunCalled(List<FunRequest> listOfFunCalled) {
		this.listOfFunCalled = listOfFunCalled;
	}
}
