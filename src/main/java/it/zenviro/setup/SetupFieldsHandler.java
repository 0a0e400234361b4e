package it.zenviro.setup;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes the setup wizard can set on a kind of component ({@link SetupFieldType}), by the
 * name of the wizard form's field that holds each: the attribute's name, cut to 10 characters when
 * the form's names are.
 */
public class SetupFieldsHandler {

	public static final int FIELD_NAME_LENGTH = 10;

	private final boolean shouldTruncate;

	public SetupFieldsHandler(boolean shouldTruncate) {
		this.shouldTruncate = shouldTruncate;
	}

	/**
	 * Fields come in the enum's declaration order, and each SetupField keeps the full name even
	 * when its key is cut.
	 */
	public Map<String, SetupField> getFieldsBySetupKey(SetupKey key) {
		Map<String, SetupField> fields = new LinkedHashMap<>();
		Arrays.stream(SetupFieldType.values()).filter(t -> t.getSetupKey() == key).forEach(t -> {
			String name = t.getName();
			// With truncation, "RowsPerPage" (11 characters) is keyed "RowsPerPag".
			fields.put(shouldTruncate && name.length() > FIELD_NAME_LENGTH ? name.substring(0, FIELD_NAME_LENGTH) : name, new SetupField(name));
		});
		return fields;
	}
}
