/*
 * Request-scoped CDI bean (the @Model stereotype) that page markup calls to turn an InputField's
 * graphic-component extended attributes into view values: CSS classes, labels, watermarks, JSON
 * option strings and a generated JavaScript validation call. Most methods read one attribute
 * through getExtAttributeByName, keyed by the component's XML attribute value. They fall back to a
 * default when the attribute is missing or the field has another component type. The static
 * toolbar builders turn a rich-text editor preset name into groups of formatting buttons.
 * Watermarks, select-button classes and multi-upload checks are delegated to GraphCompUtils,
 * localized defaults come from LanguagesManager, and SessionManager supplies the mobile flag.
 */
package com.telbetix.field;

import com.telbetix.field.edt.EdtFormat;
import com.telbetix.field.edt.EdtFormatElem;
import com.telbetix.user.LanguagesManager;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.enterprise.inject.Model;
import javax.inject.Inject;
import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

@Model
public class GraphCompController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Template for MessageFormat: the doubled quotes yield literal single quotes, so {2} and {3}
	 * become JavaScript string literals, while {0} and {1} are inserted raw and must already be
	 * quoted or be the bare word null. E.g. allowed 'pdf', limit '500' and not mobile give
	 * validateFileUpload(this, 'pdf', '500', '...', '...', false);
	 */
	private static final String VALIDATE_FUP = "validateFileUpload(this, {0}, {1}, ''{2}'', ''{3}'', {4});";

	/**
	 * JavaScript literal written into the generated script when an upload attribute is absent or
	 * invalid; it is the text null, not a Java null.
	 */
	private static final String NULL = "null";

	/**
	 * Layout used by the DRN/ORN and ORN layout getters when Lay is missing or empty.
	 */
	private static final String DEFAULT_DRG_LAYOUT = "row";
	private static final String DEFAULT_ORN_LAYOUT = "row";

	/**
	 * Base button groups that the toolbar builders copy into fresh lists, so a caller that changes
	 * a returned group does not alter these arrays.
	 */
	private static final EdtFormatElem[] DEFAULT_TXT_EDT_TLB = { EdtFormatElem.BOLD, EdtFormatElem.ITALIC,
			EdtFormatElem.UNDERLINE };
	private static final EdtFormatElem[] DEFAULT_COLOR_EDT_TLB = { EdtFormatElem.COLOR, EdtFormatElem.BACKGROUND };
	private static final EdtFormatElem[] DEFAULT_LIST_EDT_TLB = { EdtFormatElem.LIST_ORDERED,
			EdtFormatElem.LIST_BULLET };

	@Inject
	private GraphCompUtils graphCompUtils;

	@Inject
	private LanguagesManager languageManager;

	@Inject
	private SessionManager sessionManager;

	GraphCompUtils getGraphCompUtils() {
		return graphCompUtils;
	}

	LanguagesManager getLanguageManager() {
		return languageManager;
	}

	/**
	 * Returns null for any field whose component is not EDT; otherwise the Tlb attribute picks the
	 * preset.
	 */
	public static List<EdtFormat> getEdtFormats(InputField f) {
		if (GraphComp.EDT.equals(f.getGraphComp())) {
			String toolbar = f.getExtAttributeByName(GraphComp.EDT.getXmlAttributeValue(), "Tlb");
			return retrieveFormats(toolbar);
		}
		return null;
	}

	/**
	 * Preset names are matched case-insensitively, and null, empty or unknown names all yield the
	 * medium preset. Each EdtFormat is one toolbar group, returned in the order font, style,
	 * colors, others (simple ends with lists instead). E.g. "FULL" gives four groups, the last
	 * holding eleven buttons.
	 */
	public static List<EdtFormat> retrieveFormats(String toolbar) {
		if (toolbar == null || toolbar.isEmpty())
			return getDefaultFormats();

		List<EdtFormat> formats = new ArrayList<EdtFormat>();
		EdtFormat elem;
		switch (toolbar.toLowerCase()) {
		case "full":
			elem = new EdtFormat();
			elem.setElements(new ArrayList<EdtFormatElem>());
			elem.getElements().add(EdtFormatElem.FONT);
			elem.getElements().add(EdtFormatElem.SIZE);
			EdtFormat font = elem;

			elem = new EdtFormat();
			elem = new EdtFormat();
			elem.setElements(Arrays.stream(DEFAULT_TXT_EDT_TLB).collect(Collectors.toList()));
			elem.getElements().add(EdtFormatElem.STRIKETHROUGH);
			elem.getElements().add(EdtFormatElem.TEXT_ALIGNMENT);
			elem.getElements().add(EdtFormatElem.TEXT_DIRECTION);
			elem.getElements().add(EdtFormatElem.HEADER_H1);
			elem.getElements().add(EdtFormatElem.HEADER_H2);
			EdtFormat style = elem;

			elem = new EdtFormat();
			elem.setElements(Arrays.stream(DEFAULT_COLOR_EDT_TLB).collect(Collectors.toList()));
			EdtFormat colors = elem;

			elem = new EdtFormat();
			elem.setElements(new ArrayList<EdtFormatElem>());
			elem.getElements().add(EdtFormatElem.INLINE_CODE);
			elem.getElements().add(EdtFormatElem.LINK);
			elem.getElements().add(EdtFormatElem.BLOCKQUOTE);
			elem.getElements().add(EdtFormatElem.INDENT_MINUS);
			elem.getElements().add(EdtFormatElem.INDENT_PLUS);
			elem.getElements().add(EdtFormatElem.LIST_ORDERED);
			elem.getElements().add(EdtFormatElem.LIST_BULLET);
			elem.getElements().add(EdtFormatElem.CODE_BLOCK);
			elem.getElements().add(EdtFormatElem.FORMULA);
			elem.getElements().add(EdtFormatElem.IMAGE);
			elem.getElements().add(EdtFormatElem.VIDEO);
			EdtFormat others = elem;
			formats.add(font);
			formats.add(style);
			formats.add(colors);
			formats.add(others);
			return formats;
		case "simple":
			return getSimpleFormats();
		case "medium":
			return getMediumFormats();
		default:
			return getDefaultFormats();
		}
	}

	/**
	 * The fallback is the medium preset, so changing getMediumFormats also changes what missing or
	 * unknown names produce.
	 */
	private static List<EdtFormat> getDefaultFormats() {
		return getMediumFormats();
	}

	/**
	 * Smallest preset: size only, bold/italic/underline, text color without background, and
	 * ordered and bullet lists.
	 */
	private static List<EdtFormat> getSimpleFormats() {
		List<EdtFormat> formats = new ArrayList<EdtFormat>();
		EdtFormat elem = new EdtFormat();

		elem.setElements(new ArrayList<EdtFormatElem>());
		elem.getElements().add(EdtFormatElem.SIZE);
		EdtFormat font = elem;

		elem = new EdtFormat();
		elem.setElements(Arrays.stream(DEFAULT_TXT_EDT_TLB).collect(Collectors.toList()));
		EdtFormat style = elem;

		elem = new EdtFormat();
		elem.setElements(new ArrayList<EdtFormatElem>());
		elem.getElements().add(EdtFormatElem.COLOR);
		EdtFormat colors = elem;

		elem = new EdtFormat();
		elem.setElements(Arrays.stream(DEFAULT_LIST_EDT_TLB).collect(Collectors.toList()));
		EdtFormat lists = elem;
		formats.add(font);
		formats.add(style);
		formats.add(colors);
		formats.add(lists);
		return formats;
	}

	/**
	 * Same four groups as full, minus text direction, headers, code blocks, formulas and video.
	 */
	private static List<EdtFormat> getMediumFormats() {
		List<EdtFormat> formats = new ArrayList<EdtFormat>();
		EdtFormat elem = new EdtFormat();
		elem.setElements(new ArrayList<EdtFormatElem>());
		elem.getElements().add(EdtFormatElem.FONT);
		elem.getElements().add(EdtFormatElem.SIZE);
		EdtFormat font = elem;

		elem = new EdtFormat();
		elem = new EdtFormat();
		elem.setElements(Arrays.stream(DEFAULT_TXT_EDT_TLB).collect(Collectors.toList()));
		elem.getElements().add(EdtFormatElem.STRIKETHROUGH);
		elem.getElements().add(EdtFormatElem.TEXT_ALIGNMENT);
		EdtFormat style = elem;

		elem = new EdtFormat();
		elem.setElements(Arrays.stream(DEFAULT_COLOR_EDT_TLB).collect(Collectors.toList()));
		EdtFormat colors = elem;

		elem = new EdtFormat();
		elem.setElements(new ArrayList<EdtFormatElem>());
		elem.getElements().add(EdtFormatElem.INLINE_CODE);
		elem.getElements().add(EdtFormatElem.LINK);
		elem.getElements().add(EdtFormatElem.BLOCKQUOTE);
		elem.getElements().add(EdtFormatElem.INDENT_MINUS);
		elem.getElements().add(EdtFormatElem.INDENT_PLUS);
		elem.getElements().add(EdtFormatElem.LIST_ORDERED);
		elem.getElements().add(EdtFormatElem.LIST_BULLET);
		elem.getElements().add(EdtFormatElem.IMAGE);
		EdtFormat others = elem;
		formats.add(font);
		formats.add(style);
		formats.add(colors);
		formats.add(others);
		return formats;
	}

	public static String getSelectButtonClass(InputField field) {
		return GraphCompUtils.getSelectButtonClass(field);
	}

	/**
	 * Fields without a graphic component are never checkboxes here, whereas isExuSwitch treats
	 * such a field as a switch when it is a checkbox.
	 */
	public static boolean isExuCheckbox(InputField field) {
		if (field.isGraphComp())
			return field.isCheckbox();

		return false;
	}

	/**
	 * With a graphic component only an explicit switch counts; without one, a plain checkbox field
	 * is rendered as a switch.
	 */
	public static boolean isExuSwitch(InputField field) {
		if (field.isGraphComp())
			return field.isSwitch();

		return field.isCheckbox();
	}

	/**
	 * Overload with no node layout, so only the panel or Fld component can ask for the label as
	 * watermark.
	 */
	public String getWatermark(TelbetixUIComponent comp, InputField field) {
		return getGraphCompUtils().getWatermark(comp, field, null);
	}

	public String getWatermark(TelbetixUIComponent comp, InputField field, NodeLayout<?> nl) {
		return getGraphCompUtils().getWatermark(comp, field, nl);
	}

	/**
	 * Builds the {1} argument of VALIDATE_FUP from Szl: only a run of digits is accepted and
	 * quoted, e.g. "500" gives '500', while "500KB", " 500" or "" give null. Unlike
	 * getFupSizeLimitAsInteger, whitespace is not trimmed.
	 */
	public String getFupSizeLimit(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Szl");

		if (null == str || str.length() == 0) {
			return NULL;
		}

		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return NULL;
			}
		}

		return "'" + str + "'";
	}

	/**
	 * Reads Szl as kilobytes and returns it multiplied by 1000, e.g. " 500 " gives 500000.
	 * Non-numeric text gives null, a sign is accepted so "-1" gives -1000, and values above
	 * 2147483 overflow int arithmetic and wrap.
	 */
	public Integer getFupSizeLimitAsInteger(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Szl");

		if (null == str || str.length() == 0) {
			return null;
		}

		try {
			return Integer.parseInt(str.trim()) * 1000;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Returns the empty string while the field has no value. A custom Msg has its surrounding
	 * single quotes removed. The path is appended only when Shp is true and the field is not a
	 * multi-upload, and the final trim drops the leading space left when Msg is empty.
	 */
	public String getFupMessage(InputField field) {
		String message = "";
		if (!StringUtils.isEmpty(field.getValue())) {
			// Ricavo Msg per verificare se ho un messaggio personalizzato
			String customMessage = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Msg");

			if (customMessage != null) {
				message = StringUtils.strip(customMessage, "'");
			} else {
				message = languageManager.getStringFormat("WEB.0212", "Upload effettuato") + ".";
			}

			boolean showPath = "true"
					.equalsIgnoreCase(field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Shp"));
			if (showPath && !isMultiUpload(field)) {
				message += " " + languageManager.getStringFormat("WEB.0213", "Percorso") + ": " + field.getValue();
			}
		}
		return message.trim();
	}

	/**
	 * Drg picks the drop-area class: big gives big-area, small gives no class, and anything else,
	 * including a missing value, hides the area.
	 */
	public String getFupDragdropStyleClass(InputField field) {
		String drg = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Drg");

		String styleClass = "hidden-area";
		if (null != drg && !drg.isEmpty()) {
			if (drg.equalsIgnoreCase("big")) {
				styleClass = "big-area";
			} else if (drg.equalsIgnoreCase("small")) {
				styleClass = "";
			}
		}
		return styleClass;
	}

	/**
	 * The {0} argument of VALIDATE_FUP: the trimmed Aty value in single quotes, or the literal
	 * null when blank.
	 */
	public String getFupAllowedFiles(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Aty");
		if (null == str || str.trim().length() == 0) {
			return NULL;
		}

		return "'" + str.trim() + "'";
	}

	/**
	 * Aty is inserted unescaped as the alternation group, so its extensions are expected to be
	 * separated by |; a blank value yields Java null rather than the literal used by
	 * getFupAllowedFiles.
	 */
	public String getFupAllowedFilesAsRegex(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Aty");
		if (null == str || str.trim().length() == 0) {
			return null;
		}

		// RegEx for validation, e.g. /(\.|\/)(xml|pdf|txt)$/
		return "/(\\.|\\/)(" + str.trim() + ")$/";
	}

	/**
	 * Null when Szl is blank; otherwise the trimmed raw text is passed as the single format
	 * argument, so it is shown even when it is not numeric.
	 */
	public String getFupSizeLimitErrorMessage(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Szl");
		if (null == str || str.trim().length() == 0) {
			return null;
		}

		return languageManager.getStringFormat("WEB.0214",
				"Dimensione non valida. La dimensione massima permessa e' di %0KB.", new Object[] { str.trim() });
	}

	/**
	 * Same pattern as the size message, with the trimmed Aty text as the argument.
	 */
	public String getFupAllowedFilesErrorMessage(InputField field) {
		String str = field.getExtAttributeByName(GraphComp.FUP.getXmlAttributeValue(), "Aty");
		if (null == str || str.trim().length() == 0) {
			return null;
		}

		return languageManager.getStringFormat("WEB.0215", "Estensione file non valida. Le estensioni valide sono: %0",
				new Object[] { str.trim() });
	}

	/**
	 * Both messages are escaped for JavaScript because they land inside the single-quoted literals
	 * of VALIDATE_FUP; the mobile flag is written as true or false.
	 */
	public String getFupJsValidateFun(InputField field) {
		String invalidExtMsg = getLanguageManager().getString("WEB.0048", "%0 is invalid, allowed extensions are: %1");
		String invalidDimMsg = getLanguageManager().getString("WEB.0049", "Filesize too big: %0KB > %1KB");

		return MessageFormat.format(VALIDATE_FUP, getFupAllowedFiles(field), getFupSizeLimit(field),
				StringEscapeUtils.escapeJavaScript(invalidExtMsg), StringEscapeUtils.escapeJavaScript(invalidDimMsg),
				sessionManager.isMobile());
	}

	public boolean isMultiUpload(InputField field) {
		return GraphCompUtils.isMultiUpload(field);
	}

	// TODO maybe start using it for all graph comp?
	public String getStyleClass(InputField field) {
		GraphComp type = field.getGraphComp();

		// Only CHL produces a class, built from Ali, e.g. Ali "right" gives -chl-right; every
		// other type, or a CHL without Ali, gives null.
		switch (type) {
		case CHL:
			String align = field.getExtAttributeByName(GraphComp.CHL.getXmlAttributeValue(), "Ali");
			if (align != null)
				return "-chl-" + align;
			break;
		default:
			break;
		}
		return null;
	}

	/**
	 * True means there is nothing to render as a button. The checks run in order: another graphic
	 * component, then a non-button object when no component is set, then a blank value. A BTN or
	 * button object with a blank value still counts as non-empty when Map is set.
	 */
	public boolean isEmptyButton(InputField f) {
		// GraphComp presente ma diverso da BTN: il campo non e' un bottone
		if (f.getGraphComp() != null && !GraphComp.BTN.equals(f.getGraphComp())) {
			return true;
		}

		// senza GraphComp verifico che lo TelbetixObject sia un bottone
		if (f.getGraphComp() == null && !f.getTelbetixObject().isButton()) {
			return true;
		}

		// bottone senza valore: e' vuoto solo se non ha neanche una maschera (Map)
		if (f.getValue().trim().isEmpty()) {
			String map = f.getExtAttributeByName(GraphComp.BTN.getXmlAttributeValue(), "Map");
			return map == null || map.trim().isEmpty();
		}

		return false;
	}

	/**
	 * Options JSON for the markdown widget. Editing is disabled on mobile sessions or for disabled
	 * fields, and Edt true opens the widget in edit mode, e.g.
	 * {"disabled":false,"initialValue":"text","startInEditMode":true}.
	 */
	public String getMarkDownOptions(InputField f) {
		boolean startInEditMode = "true"
				.equalsIgnoreCase(f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Edt"));
		JsonObject json = Json.createObjectBuilder().add("disabled", sessionManager.isMobile() || f.isDisabled())
				.add("initialValue", f.getValue()).add("startInEditMode", startInEditMode).build();

		return json.toString();
	}

	/**
	 * Chart JSON: type from Typ, one number per object from asNumber in list order, and width and
	 * height copied untrimmed only when non-blank, e.g. {"type":"","values":[1,2],"width":"300"}.
	 */
	public String getGraphJson(InputField f) {
		JsonObjectBuilder builder = Json.createObjectBuilder();

		builder.add("type", getGraphType(f));

		JsonArrayBuilder valuesBuilder = Json.createArrayBuilder();
		f.getTelbetixObjectList().stream().map(so -> so.asNumber()).forEach(v -> valuesBuilder.add(v));
		builder.add("values", valuesBuilder);

		String width = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Wid");
		String height = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Hei");

		if (width != null && !width.trim().isEmpty())
			builder.add("width", width);

		if (height != null && !height.trim().isEmpty())
			builder.add("height", height);

		return builder.build().toString();
	}

	/**
	 * A template is returned only for keyboard fields whose Lay is exactly custom
	 * (case-sensitive); otherwise null.
	 */
	public String getKeyTpl(InputField f) {
		if (f.isKeyboard() && "custom".equals(f.getExtAttributeByName(GraphComp.KEY.getXmlAttributeValue(), "Lay"))) {
			return f.getExtAttributeByName(GraphComp.KEY.getXmlAttributeValue(), "Tpl");
		}
		return null;
	}

	/**
	 * A missing Typ yields the empty string, so the JSON type key is always present.
	 */
	private static String getGraphType(InputField f) {
		String typFromExt = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Typ");

		return typFromExt == null ? "" : typFromExt.trim();
	}

	/**
	 * Value for an HTML autocomplete attribute: on only for graphic text fields with Acp true; a
	 * null field gives off.
	 */
	public String getItxAutocompleteAttr(InputField f) {
		if (f == null || !f.isGraphComp() || !f.isTextField())
			return "off";

		String acp = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Acp");

		return "true".equalsIgnoreCase(acp) ? "on" : "off";
	}

	/**
	 * Des holds up to three semicolon-separated labels: default, value 1, value 2. E.g.
	 * "State;Yes;No" gives Yes for 1, No for 2 and State otherwise. With limit 3 any extra
	 * semicolons stay in the third label, and an absent label gives the empty string. Without Des,
	 * 1 and 2 map to OK and NO.
	 */
	public String getTscLabel(InputField f) {
		if (!GraphComp.TSC.equals(f.getGraphComp())) {
			return null;
		}

		String des = f.getExtAttributeByName(GraphComp.TSC.getXmlAttributeValue(), "Des");
		if (des == null || des.isEmpty()) {
			switch (f.getValue()) {
			case "1":
				return "OK";
			case "2":
				return "NO";
			default:
				return "";
			}
		}

		String[] split = des.split(";", 3);
		switch (f.getValue()) {
		case "1":
			return split.length >= 2 ? split[1] : "";
		case "2":
			return split.length >= 3 ? split[2] : "";
		default:
			return split[0];
		}
	}

	/**
	 * Shared by DRN and ORN; an empty Lay falls back to the default, unlike the label getters.
	 */
	public String getDrgLayout(InputField f) {
		if (GraphComp.DRN.equals(f.getGraphComp()) || GraphComp.ORN.equals(f.getGraphComp())) {
			String layout = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lay");
			if (layout != null && !layout.isEmpty())
				return layout;
		}

		return DEFAULT_DRG_LAYOUT;
	}

	/**
	 * An empty Lfr is returned as is; only a missing attribute falls back to the localized
	 * default.
	 */
	public String getDrgLabelFrom(InputField f) {
		if (GraphComp.DRN.equals(f.getGraphComp()) || GraphComp.ORN.equals(f.getGraphComp())) {
			String labelFrom = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lfr");
			if (labelFrom != null)
				return labelFrom;
		}

		return languageManager.getString("WEB.0113", "Da");
	}

	public String getDrgLabelTo(InputField f) {
		if (GraphComp.DRN.equals(f.getGraphComp()) || GraphComp.ORN.equals(f.getGraphComp())) {
			String labelTo = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lto");
			if (labelTo != null)
				return labelTo;
		}

		return languageManager.getString("WEB.0114", "A");
	}

	/**
	 * ORN-only variants of the range getters; a DRN field always gets the defaults here.
	 */
	public String getOrnLayout(InputField f) {
		if (GraphComp.ORN.equals(f.getGraphComp())) {
			String layout = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lay");
			if (layout != null && !layout.isEmpty())
				return layout;
		}

		return DEFAULT_ORN_LAYOUT;
	}

	public String getOrnLabelFrom(InputField f) {
		if (GraphComp.ORN.equals(f.getGraphComp())) {
			String labelFrom = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lfr");
			if (labelFrom != null)
				return labelFrom;
		}

		return languageManager.getString("WEB.0113", "Da");
	}

	public String getOrnLabelTo(InputField f) {
		if (GraphComp.ORN.equals(f.getGraphComp())) {
			String labelTo = f.getExtAttributeByName(f.getGraphComp().getXmlAttributeValue(), "Lto");
			if (labelTo != null)
				return labelTo;
		}

		return languageManager.getString("WEB.0114", "A");
	}

}
