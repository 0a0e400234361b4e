/*
 * Holds one parsed CSV field, split by the regex separator given to the constructor, and builds
 * source and target paths from its parts. iniObject must succeed before the path getters are
 * called. Type 0 keeps exactly three parts for getDefaultPath and getDefaultFilename, and any
 * other type keeps a key plus the parts used by the Google, ios7 and telbetix path getters.
 */
package com.telbetix.webui.icons;

public class ImageObject {

	private static final String DEFAULT_FOLDER = System.getProperty("user.home").replaceAll("\\\\", "/") + "/Desktop";
	private final static String GOOGLE_PATH = DEFAULT_FOLDER + "/Google/%s.png";
	private final static String IOS7_PATH = DEFAULT_FOLDER + "/ios7-set-lined-1/png/%s.png";

	private final static String LOOCUP_PATH = DEFAULT_FOLDER + "/Bidone/LOOCUP_ICO";

	/**
	 * Used as a regular expression by String.split.
	 */
	private final String SEPARATOR;

	private String key = null;
	private String[] value = null;

	public ImageObject(String separator) {
		SEPARATOR = separator;
	}

	/**
	 * Returns false when the part count or the key is not accepted.
	 */
	public boolean iniObject(int type, String obj) {
		String[] split = obj.split(SEPARATOR);

		if (type == 0) {
			if (split.length == 3) {
				value = split;
			} else {
				return false;
			}
		} else {
			if (split.length == 0)
				return false;

			key = split[0];

			switch (key.toLowerCase()) {
			case "google":
				if (split.length != 2)
					return false;
				value = new String[] { split[1] };
				break;
			case "ios7":
				if (split.length != 2)
					return false;
				value = new String[] { split[1] };
				break;
			case "telbetix":
				// telbetix keeps every part after the key, with no limit on how many there are, and
				// can keep none.
				value = new String[split.length - 1];
				System.arraycopy(split, 1, value, 0, split.length - 1);
				break;
			default:
				return false;
			}
		}

		return true;
	}

	/**
	 * Needs at least two values; a type 0 parse always gives three.
	 */
	public String getDefaultPath() {
		return value[0] + "/" + value[1];
	}

	public String getDefaultFilename() {
		return value[2];
	}

	public String getGoogleFilename() {
		return String.format(GOOGLE_PATH, value[0]);
	}

	public String getIosFilename() {
		return String.format(IOS7_PATH, value[0]);
	}

	/**
	 * Example: telbetix.a.b yields Desktop/Bidone/LOOCUP_ICO/a/b.png, and a bare telbetix key
	 * yields Desktop/Bidone/LOOCUP_ICO.png.
	 */
	public String getLoocupPath() {
		String path = LOOCUP_PATH;

		for (String v : value) {
			path += "/" + v;
		}

		path += ".png";

		return path;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String[] getValue() {
		return value;
	}

	public void setValue(String[] value) {
		this.value = value;
	}
}
