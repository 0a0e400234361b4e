/*
 * Request-scoped bean that tells image-button views which images are selected and what caption to
 * show for each. Every method first checks that the field is an OIB or MIB button, and returns
 * null or false otherwise.
 */
package com.telbetix.field;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.context.RequestScoped;
import javax.inject.Named;

@Named
@RequestScoped
public class ImageButtonController implements Serializable {

	private static final long serialVersionUID = 1L;

	private static boolean isImageButton(InputField field) {
		return GraphComp.OIB.equals(field.getGraphComp()) || GraphComp.MIB.equals(field.getGraphComp());
	}

	/**
	 * Selection uses equals. For MIB, an image is selected when any listed object matches it; for
	 * OIB, only the field's single object is compared. Unselected images get null.
	 */
	public String getImageButtonClass(TelbetixObject image, InputField field) {

		if (!isImageButton(field))
			return null;

		if (GraphComp.MIB.equals(field.getGraphComp())) {
			// multi-image button
			List<TelbetixObject> fieldObjs = field.getTelbetixObjectList();
			if (fieldObjs != null && fieldObjs.stream().anyMatch(so -> so.equals(image)))
				return "selected";
		} else {
			// one-image button
			if (field.getTelbetixObject().equals(image))
				return "selected";
		}

		return null;
	}

	/**
	 * Text is shown whenever Txt is non-blank, whatever its value.
	 */
	public boolean showImageButtonText(InputField field) {

		if (!isImageButton(field))
			return false;

		String text = field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Txt");

		if (text == null || text.trim().isEmpty())
			return false;

		return true;
	}

	public String getImageButtonText(InputField field, TelbetixObject so) {
		if (!isImageButton(field) || so == null)
			return null;

		String text = field.getExtAttributeByName(field.getGraphComp().getXmlAttributeValue(), "Txt");
		// Txt code (any case) shows the object's code; any other value, including a missing one,
		// shows its text.
		return "code".equalsIgnoreCase(text) ? so.getCodice() : so.getTesto();
	}

}
