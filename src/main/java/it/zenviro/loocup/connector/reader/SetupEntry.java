package it.zenviro.loocup.connector.reader;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * One named group of setup attributes of a component.
 */
public class SetupEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name of the temporary setup the setup wizard works on. */
	public static final String TEMP_NAME = "\u00a7__TMP_SETUP__\u00a7";

	private final String name;

	/**
	 * Insertion order is kept and written out in that order by toXml.
	 */
	private final Map<String, String> attributes = new LinkedHashMap<>();

	public SetupEntry(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public boolean isTempSetup() {
		return TEMP_NAME.equals(name);
	}

	/** The entry as the provider reads it: a Setup element of the component type, an Attr a value. */
	public String toXml(String componentTypeName) {
		// The type, names and values are escaped, e.g. a value of a"b is written as a&quot;b, so
		// it cannot break out of its attribute.
		StringBuilder sb = new StringBuilder("<Setup Component=\"").append(StringEscapeUtils.escapeXml11(componentTypeName)).append("\">");
		attributes.forEach((k, v) -> sb.append("<Attr Name=\"").append(StringEscapeUtils.escapeXml11(k)).append("\" Value=\"")
				.append(StringEscapeUtils.escapeXml11(v)).append("\"/>"));
		return sb.append("</Setup>").toString();
	}
}
