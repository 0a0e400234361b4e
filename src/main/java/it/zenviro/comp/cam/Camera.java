package it.zenviro.comp.cam;

import it.zenviro.comp.BasicTelbetixUIComponent;

public class Camera extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Camera(String key) {
		super(key);
	}
}
