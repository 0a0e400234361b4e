package com.telbetix.util;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.connection.loocupserver.LoocupSession;
import com.telbetix.connection.loocupserver.ProviderResponse;
import com.telbetix.connection.loocupserver.ProviderResponse.ProviderResponseType;
import com.telbetix.connection.loocupserver.TelbetixProviderCall;
import com.telbetix.event.NewObjectEvent;
import com.telbetix.field.FieldEventTrigger;
import com.telbetix.field.FieldObjectsHelper;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.table.form.TelbetixForm;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.event.Event;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * What input and output panels share: the texts of objects, the choices of fields, the checks of
 * values before a submit, the page's layout styles and the copy of uploaded files to the provider.
 */
@Named
public class InpExuUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger LOGGER = LoggerFactory.getLogger(InpExuUtil.class);

	/** The message of a required field left empty. */
	public static final String REQUIRED = "Campo obbligatorio";

	/** The upload folder of a component that names none. */
	static final String DEFAULT_UPLOAD_FOLDER = "uploads/";

	private static final String PICK_LIST = InpExuUtil.class.getName() + ".pickList";

	@Inject
	private FunUtilityDAO funUtilityDAO;

	@Inject
	private TelbetixServiceGateway gateway;

	@Inject
	private SessionManager sessionManager;

	@Inject
	private Event<FieldEventTrigger> fieldEventTrigger;

	@Inject
	private Event<NewObjectEvent> newObjectEvent;

	/** "code - description"; the code alone when there is no description. */
	public static String getObjectCodeAndDesc(String code, String desc) {
		// A null or empty description gives the code alone; ("A1", "Red") gives "A1 - Red".
		return desc == null || desc.isEmpty() ? code : code + " - " + desc;
	}

	/** "description - code"; the code alone when there is no description. */
	public static String getObjectDescAndCode(String code, String desc) {
		return desc == null || desc.isEmpty() ? code : desc + " - " + code;
	}

	/** The CSS classes of a field of a panel: its kind of graphic component. */
	public static String getPage(InputPanel inputPanel, InputField field) {
		// Locale.ROOT keeps the class name free of the server's locale; CHECKBOX gives
		// "-telbetix-field -telbetix-checkbox".
		return "-telbetix-field" + (field != null && field.isGraphComp() ? " -telbetix-" + field.getGraphComp().name().toLowerCase(Locale.ROOT) : "");
	}

	/** Keeps the objects of a pick list for this request. */
	public static void setFieldAsPickList(DualListModel<TelbetixObject> objects) {
		// Kept in the request map, so it is gone with the request and the getter returns null in
		// any other.
		FacesContext.getCurrentInstance().getExternalContext().getRequestMap().put(PICK_LIST, objects);
	}

	@SuppressWarnings("unchecked")
	public DualListModel<TelbetixObject> getFieldAsPickList() {
		return (DualListModel<TelbetixObject>) FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(PICK_LIST);
	}

	/** Lets the combo load its choices. */
	public static void enableComboLoad(InputField field) {
		field.setLoadComboValues(true);
	}

	/** The object's description: its text, else the provider's. */
	public static String getObjectDesc(TelbetixObject so, FunUtilityDAO funUtilityDAO) {
		return so.getTesto() != null && !so.getTesto().isEmpty() ? so.getTesto() : funUtilityDAO.getDec(so);
	}

	/**
	 * The folder of the provider server a field's (or component's) uploads go to, ending with a
	 * separator: the field's FupDir, else the form's UploadFolder, else the component's
	 * UploadFolder, else uploads/.
	 */
	public static String getUploadFolder(BasicTelbetixUIComponent comp, InputField field) {
		// A blank attribute counts as missing at each step, so the next source is tried.
		String folder = field == null ? null : field.getExtAttributeByName("FupDir");
		if (isEmpty(folder) && comp instanceof InputPanel && ((InputPanel) comp).getTelbetixForm() != null) {
			folder = ((InputPanel) comp).getTelbetixForm().getUploadFolder();
		}
		if (isEmpty(folder)) {
			folder = comp.getResolvedAttributeValue("UploadFolder");
		}
		if (isEmpty(folder)) {
			folder = DEFAULT_UPLOAD_FOLDER;
		}
		// "docs" gives "docs/", "C:\docs" gives "C:\docs\", and "uploads/" stays as it is.
		return folder + getSeparatorByPath(folder);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** What goes between the path and a name: nothing when it ends with a separator, else its kind of separator. */
	public static String getSeparatorByPath(String path) {
		if (path.endsWith("/") || path.endsWith("\\")) {
			return "";
		}
		// A single backslash anywhere makes the whole path take backslashes.
		return path.contains("\\") ? "\\" : "/";
	}

	/** The CSS classes of a field's state: required, in error, read only. */
	public static String getFieldClass(BasicTelbetixUIComponent comp, TelbetixForm form, InputField f) {
		// Trimmed, so no leading space; a field in none of the states gives "", required and read
		// only give "required disabled".
		return ((f.isRequired() ? " required" : "") + (f.isInError() ? " inError" : "") + (f.isDisabled() ? " disabled" : "")).trim();
	}

	/** The width of the field: its Wid (pixels unless a unit follows). */
	public static String getWidthFieldStyle(BasicTelbetixUIComponent comp, InputField f) {
		String width = f.getExtAttributeByName("Wid");
		// Only a bare number gets px: "120" gives "width: 120px;", "50%" gives "width: 50%;".
		return isEmpty(width) ? "" : "width: " + width.trim() + (width.trim().matches("\\d+") ? "px" : "") + ";";
	}

	/** Whether the panel places its fields by row and column (ContentPositioning Absolute). */
	public static boolean isContentPositioningAbsolute(BasicTelbetixUIComponent comp) {
		// A null component never places by position.
		return comp != null && "absolute".equalsIgnoreCase(comp.getAttributeValue("ContentPositioning"));
	}

	/** The grid place of a field (its Row and Col, moved by the offsets) when the panel places by position. */
	public static String getPositionStyle(InputPanel inp, NodeLayout<InputFieldGroup> sez, InputField f, int rowOffset, int colOffset,
			boolean addWidth) {
		if (!isContentPositioningAbsolute(inp)) {
			return "";
		}
		return gridPlace(f.getExtAttributeByName("Row"), f.getExtAttributeByName("Col"), rowOffset, colOffset)
				+ (addWidth ? getWidthFieldStyle(inp, f) : "");
	}

	/** The grid place of a layout node (its Row and Col) when the panel places by position. */
	public String getPositionStyle(BasicTelbetixUIComponent comp, NodeLayout<InputFieldGroup> node) {
		if (!isContentPositioningAbsolute(comp)) {
			return "";
		}
		return gridPlace(node.getAttributes().get("Row"), node.getAttributes().get("Col"), 0, 0);
	}

	private static String gridPlace(String row, String col, int rowOffset, int colOffset) {
		StringBuilder style = new StringBuilder();
		// A Row or Col that is not all digits is left out; the offset is added only to a value
		// that is set: Row "3" with offset 2 gives "grid-row: 5; ".
		if (row != null && row.trim().matches("\\d+")) {
			style.append("grid-row: ").append(Integer.parseInt(row.trim()) + rowOffset).append("; ");
		}
		if (col != null && col.trim().matches("\\d+")) {
			style.append("grid-column: ").append(Integer.parseInt(col.trim()) + colOffset).append("; ");
		}
		return style.toString();
	}

	/** The text of a multiple configurator's value: the values of each row, the rows separated by ";". */
	public String getMultiConfigText(InputField f) {
		if (isEmpty(f.getValue())) {
			return "";
		}
		// Each assignment's value holds assignments in turn: their values are joined by a space,
		// the rows by "; ".
		return AssigmentExecutor.compile(f.getValue()).getAssignments().stream()
				.map(r -> String.join(" ", AssigmentExecutor.compileAsNameValueMap(r.getVariableValue().getValue()).values()))
				.collect(Collectors.joining("; "));
	}

	/** The choices of the field of the component being drawn ("panel", "field") for the text typed. */
	public List<TelbetixObject> autocomplete(String text) {
		// Relies on the drawn component's attributes "field" and "panel".
		Map<String, Object> attrs = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance()).getAttributes();
		InputField field = (InputField) attrs.get("field");
		// Writing the typed text into the field is what makes the choices below filter by it.
		field.setValue(text);
		return getTelbetixObjectsByField((VariableContext) attrs.get("panel"), field, true);
	}

	public String getObjectCodeAndDesc(TelbetixObject so) {
		return getObjectCodeAndDesc(so.getCodice(), so.getTesto());
	}

	/** The object's text as the field's DescrMode says: CodeOnly, DescOnly, DescAndCode, else code and description. */
	public String getObjectCodeAndDesc(InputField field, TelbetixObject so) {
		String mode = field.getExtAttributeByName("DescrMode");
		if ("CodeOnly".equalsIgnoreCase(mode)) {
			return so.getCodice();
		} else if ("DescOnly".equalsIgnoreCase(mode)) {
			// May be null when the object has no text.
			return so.getTesto();
		} else if ("DescAndCode".equalsIgnoreCase(mode)) {
			return getObjectDescAndCode(so.getCodice(), so.getTesto());
		}
		return getObjectCodeAndDesc(so);
	}

	/** The object's description, asked to the provider (and kept) when it has none. */
	public String getObjectDecode(TelbetixObject so) {
		// Kept in the object, so the provider is asked once; a blank code never asks.
		if (isEmpty(so.getTesto()) && !isEmpty(so.getCodice())) {
			so.setTesto(funUtilityDAO.getDec(so));
		}
		return so.getTesto();
	}

	/**
	 * The choices of a field: its given values, else the nodes of its ComboFun (with the variables of
	 * the context put in; kept per component until a new object is made), when it may load them. An
	 * autocomplete keeps those whose code or description holds its value; excludeBlank leaves out
	 * those without code.
	 */
	public List<TelbetixObject> getTelbetixObjectsByField(VariableContext vc, InputField field, boolean excludeBlank) {
		// Given values skip the ComboFun, the cache and the load flag.
		List<TelbetixObject> objects = field.getComboValues();
		if (objects == null) {
			// "*BLANK" means no choices; a fresh list is returned each time.
			if ("*BLANK".equals(field.getComboFun()) || !field.isLoadComboValues()) {
				return new ArrayList<>();
			}
			// Variables are put in first, so the cache key is the resolved FUN and each set of
			// values gets its own entry.
			String fun = vc == null ? field.getComboFun() : vc.evaluateExpression(field.getComboFun());
			Map<String, List<TelbetixObject>> cache = FieldObjectsHelper.getCache(vc instanceof TelbetixUIComponent ? (TelbetixUIComponent) vc : null);
			objects = cache.computeIfAbsent(fun, f -> gateway.get(TelbetixTreeNode.class, f).getChildren().stream()
					.map(TelbetixTreeNode::getUserObject).collect(Collectors.toList()));
		}
		// Only an autocomplete filters; the typed text is trimmed and upper-cased with
		// Locale.ROOT, so "ab" matches code "XAB1" or text "Label".
		String typed = field.isAutocomplete() && field.getValue() != null ? field.getValue().trim().toUpperCase(Locale.ROOT) : "";
		// Filters into a new list; the cached list stays whole.
		return objects.stream().filter(o -> !excludeBlank || !isEmpty(o.getCodice()))
				.filter(o -> typed.isEmpty() || o.getCodice().toUpperCase(Locale.ROOT).contains(typed)
						|| (o.getTesto() != null && o.getTesto().toUpperCase(Locale.ROOT).contains(typed)))
				.collect(Collectors.toList());
	}

	/**
	 * Checks a field before a submit: a required field left empty gets the error REQUIRED; one
	 * filled in loses it.
	 */
	public void clientValidation(InputPanel inputPanel, InputField field, TelbetixForm form) {
		// A value of only spaces counts as empty; only the REQUIRED message is removed, any other
		// message stays.
		if (field.isRequired() && isEmpty(field.getValue())) {
			field.setMessage(new TelbeTixMessage(90, "E", REQUIRED, ""));
		} else if (field.getMessage() != null && REQUIRED.equals(field.getMessage().getMessage())) {
			field.setMessage(null);
		}
	}

	/** Asks the component's controller to handle the change of the field. */
	public void fieldEvent(TelbetixUIComponent comp, InputField field) {
		FieldEventTrigger trigger = new FieldEventTrigger();
		trigger.setComp((BasicTelbetixUIComponent) comp);
		trigger.setField(field);
		fieldEventTrigger.fire(trigger);
	}

	/** The same for a change a search made: the extra values (isRowSelect) change nothing here. */
	public void fieldEvent(TelbetixUIComponent comp, InputField field, Map<String, Object> extra) {
		fieldEvent(comp, field);
	}

	/** Asks for a new object of the field's class. */
	public void newObject(TelbetixUIComponent comp, InputField field) {
		newObjectEvent.fire(new NewObjectEvent(comp, field));
	}

	public FunUtilityDAO getFunUtilityDAO() {
		return funUtilityDAO;
	}

	/** Stores the file in the folder of the provider server; true when it was stored. */
	public boolean copyFileOnProvider(String fileName, String folder, InputStream content) throws NoSuchAlgorithmException, IOException {
		LoocupSession session = sessionManager.getLoocupSession();
		// No session throws; false means only that the provider refused the file.
		if (session == null) {
			throw new IOException("No session open on the provider");
		}
		ProviderResponse response = TelbetixProviderCall.upload(session, folder, fileName, content);
		// A refusal is logged here; the caller decides what it means.
		if (response.getType() != ProviderResponseType.OK) {
			LOGGER.error("Upload of {} to {} refused: {}", fileName, folder, TelbetixProviderCall.errorText(response));
			return false;
		}
		return true;
	}

	/** Stores the image of an image field in its upload folder at once; its value: the file's path. */
	public void handleObjectImageUpload(InputPanel inputPanel, InputField field, String fileName, InputStream content)
			throws NoSuchAlgorithmException, IOException {
		String folder = getUploadFolder(inputPanel, field);
		if (copyFileOnProvider(fileName, folder, content)) {
			// The value changes only when the file was stored; the upload folder already ends with
			// a separator.
			field.setValue(folder + fileName);
		}
	}

	/** Stores the file in the folder of a path "telbetix;A;folder". */
	public void handleJ9Upload(BasicTelbetixUIComponent comp, InputField field, String fileName, String path, InputStream content)
			throws NoSuchAlgorithmException, IOException {
		// The limit 3 keeps any ";" in the folder: "telbetix;A;a;b" gives the folder "a;b"; fewer
		// than three parts give "".
		String[] parts = path.split(";", 3);
		storeFileOnProvider(fileName, parts.length == 3 ? parts[2] : "", content);
	}

	/** Stores the file in the folder of the provider server; a refusal throws an IOException. */
	public void storeFileOnProvider(String fileName, String folder, InputStream content) throws NoSuchAlgorithmException, IOException {
		// Turns a refusal into an exception for callers that need one.
		if (!copyFileOnProvider(fileName, folder, content)) {
			throw new IOException("Upload of " + fileName + " refused by the provider");
		}
	}
}
