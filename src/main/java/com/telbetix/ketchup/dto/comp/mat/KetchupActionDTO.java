package com.telbetix.ketchup.dto.comp.mat;

/**
 * An action offered on a row: its text, its icon and the FUN it runs.
 */
public class KetchupActionDTO {

	private final String text;

	private final String icon;

	private final String exec;

	/**
	 * Values are stored as given, null included. There are no setters, so the action stays as
	 * built.
	 */
	public KetchupActionDTO(String text, String icon, String exec) {
		this.text = text;
		this.icon = icon;
		this.exec = exec;
	}

	public String getText() {
		return text;
	}

	public String getIcon() {
		return icon;
	}

	public String getExec() {
		return exec;
	}
}
