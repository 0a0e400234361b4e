package it.zenviro.transformer.smeupobj.input;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

/**
 * Changes of a field's objects made from the page.
 */
public final class FieldHelper {

	private FieldHelper() {
	}

	/**
	 * The click of an image of an image button: a one-image button (OIB) holds that image's
	 * object; a multi-image button (MIB) adds it to its objects, or takes it away when there.
	 */
	public static void updateImageButtonValue(TelbetixObject image, InputField field) {
		// A null component takes the one-image path.
		if (field.getGraphComp() == GraphComp.MIB) {
			List<TelbetixObject> objects = field.getTelbetixObjectList();
			// remove matches by canonical form, so clicking an image already held takes it away.
			if (!objects.remove(image)) {
				objects.add(image);
			}
			field.setValue(field.joinedCodes());
		} else {
			// Stores a clone, so later changes to the field's object leave the image alone.
			field.setTelbetixObject(image.clone());
			field.setValue(image.getCodice());
		}
	}

	/** Takes the object away from the field's objects; its value: the codes of the others. */
	public static void removeTelbetixObjectFromField(InputField f, TelbetixObject toRemove) {
		f.getTelbetixObjectList().remove(toRemove);
		f.setValue(f.joinedCodes());
	}
}
