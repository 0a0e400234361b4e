/*
 * Serializable request bean carrying a fun string, a type string and a three-level options map,
 * exposed through plain getters and setters.
 */
package com.telbetix.webup.api.ui;

import java.io.Serializable;
import java.util.Map;

public class CompRequest implements Serializable{

	private static final long serialVersionUID = 1L;
	private String fun;
	private String type;
	/**
	 * The options are nested three maps deep and end in string-to-string pairs; the setter keeps
	 * the given map reference, and toString prints it through the maps' own toString.
	 */
	private Map<String, Map<String, Map<String, String>>> options;

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

	public Map<String, Map<String, Map<String, String>>> getOptions() {
		return options;
	}

	public void setOptions(Map<String, Map<String, Map<String, String>>> options) {
		this.options = options;
	}
	
	@Override
	public String toString() {
		return "CompRequest [fun=" + fun + ", type=" + type + ", options=" + options + "]";
	}
    
}
