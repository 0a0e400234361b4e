package it.zenviro.comp.cam;

import it.zenviro.comp.BasicTelbetixUIComponent;

import java.util.Optional;

/**
 * A camera: takes a picture into a folder of the provider server (FilePath; telbetix;A;folder for
 * that folder), with a button of its label (BtnLabel).
 */
public class Camera extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	public Camera(String key) {
		super(key);
	}

	public boolean hasFilePath() {
		return existsAndNotEmptyAttribute("FilePath");
	}

	public String getFilePath() {
		// Read resolved, unlike BtnLabel, which is read as written.
		return getResolvedAttributeValue("FilePath");
	}

	public Optional<String> getBtnLabel() {
		// An empty label counts as none.
		return existsAndNotEmptyAttribute("BtnLabel") ? Optional.of(getAttributeValue("BtnLabel")) : Optional.empty();
	}
}
