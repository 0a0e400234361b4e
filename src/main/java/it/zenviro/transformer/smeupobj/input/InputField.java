package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * A field of a form: its name, label and value, the object it holds, its graphic component and
 * extension attributes (Name(value) ...). Its kind comes from its graphic component and its
 * object's class (stubs/provider/README.md, "Form components").
 */
public abstract class InputField implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private String name = "";

	private String secureID;

	private String testo = "";

	private String value = "";

	/**
	 * Null until setOldValue is called; until then isModified is false.
	 */
	private String oldValue;

	private TelbetixObject telbetixObject = new TelbetixObject();

	private List<TelbetixObject> telbetixObjectList = new ArrayList<>();

	private GraphComp graphComp;

	private Map<String, String> extension = new LinkedHashMap<>();

	private String io = "";

	private TelbeTixMessage message;

	private boolean required;

	private String comboFun;

	private List<TelbetixObject> comboValues;

	private boolean loadComboValues = true;

	private String fieldClass;

	private String tip;

	private SpotlightItem fieldAsSplItem;

	/**
	 * Transient, so it is null after deserialization.
	 */
	private transient Object uploadedFile;

	private List<UploadedFile> uploadedFiles;

	/** A field read from the XML of a form. */
	private static final class XmlField extends InputField {

		private static final long serialVersionUID = 1L;
	}

	/**
	 * The field of a Column element of a form (Cod, Txt, Ogg, IO, Obb, Cmp, ComboFun, Ext, Cls,
	 * Tip), with its value and text from the row's cell of that code (none: empty); a field of several
	 * objects (MIB, MLV) holds those of the codes of its value.
	 */
	public static InputField fromXml(Element column, Row row) {
		InputField f = new XmlField();
		f.setName(column.getAttribute("Cod"));
		f.setTesto(column.getAttribute("Txt"));
		String ogg = column.getAttribute("Ogg");
		// Ogg's first two characters are the type and the rest is the parameter: "D8*YYMD" gives
		// D8 and *YYMD. Two characters or fewer are a bare type.
		f.telbetixObject = ogg.length() <= 2 ? new TelbetixObject(ogg, "", "") : new TelbetixObject(ogg.substring(0, 2), ogg.substring(2), "");
		// A missing row or cell leaves the code empty. Only the cell's code, text and Exec are
		// copied, not its object.
		if (row != null && row.get(f.getName()) != null) {
			TelbetixObject cell = row.get(f.getName()).getTelbetixObject();
			f.telbetixObject.setCodice(cell.getCodice());
			f.telbetixObject.setTesto(cell.getTesto());
			f.telbetixObject.setExec(cell.getExec());
		}
		// The value starts as the object's code.
		f.setValue(f.telbetixObject.getCodice());
		f.setIO(column.getAttribute("IO"));
		f.required = "yes".equalsIgnoreCase(column.getAttribute("Obb"));
		f.graphComp = GraphComp.fromString(column.getAttribute("Cmp"));
		// An empty ComboFun becomes null, so isCombo stays false.
		f.comboFun = column.getAttribute("ComboFun").isEmpty() ? null : column.getAttribute("ComboFun");
		// Must come before the list split below, which reads JLSep from the extension.
		f.setExtension(column.getAttribute("Ext"));
		if (f.graphComp == GraphComp.MIB || f.graphComp == GraphComp.MLV) {
			// A list field's elements take the class in its parameter: Ogg "JLCN;COL" gives
			// CN;COL.
			TelbetixObject of = f.isJLTelbetixObject() ? f.getTelbetixObjectFromJL() : f.telbetixObject;
			// The separator is quoted so it matches literally, and empty codes are skipped: "A;;B"
			// gives A and B.
			Arrays.stream(f.getValue().split(Pattern.quote(f.getJLSeparator()))).filter(code -> !code.isEmpty())
					.forEach(code -> f.telbetixObjectList.add(new TelbetixObject(of.getTipo(), of.getParametro(), code)));
		}
		f.fieldClass = column.getAttribute("Cls").isEmpty() ? null : column.getAttribute("Cls");
		f.tip = column.getAttribute("Tip").isEmpty() ? null : column.getAttribute("Tip");
		return f;
	}

	/** A copy holding its own object and list. */
	public InputField copy() {
		try {
			// The clone is shallow: the extension map, combo values and uploaded files stay
			// shared. The list is new, but its elements are shared.
			InputField copy = (InputField) super.clone();
			copy.telbetixObject = telbetixObject.clone();
			copy.telbetixObjectList = new ArrayList<>(telbetixObjectList);
			// The copy starts with no message, so it is not in error.
			copy.message = null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The id of the field in the page. */
	public String getSecureID() {
		// Without a set id, characters other than letters, digits and "_" become "_": "A-B.1"
		// gives "A_B_1".
		return secureID != null ? secureID : name.replaceAll("[^A-Za-z0-9_]", "_");
	}

	protected void setSecureID(String secureID) {
		this.secureID = secureID;
	}

	/** The label. */
	public String getTesto() {
		return testo;
	}

	public void setTesto(String testo) {
		this.testo = testo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public boolean isModified() {
		// A null value against a set old value counts as modified.
		return oldValue != null && !oldValue.equals(value);
	}

	public TelbetixObject getTelbetixObject() {
		return telbetixObject;
	}

	public void setTelbetixObject(TelbetixObject telbetixObject) {
		this.telbetixObject = telbetixObject;
	}

	public List<TelbetixObject> getTelbetixObjectList() {
		return telbetixObjectList;
	}

	public void setTelbetixObjectList(List<TelbetixObject> telbetixObjectList) {
		this.telbetixObjectList = telbetixObjectList;
	}

	public GraphComp getGraphComp() {
		return graphComp;
	}

	public void setGraphComp(GraphComp graphComp) {
		this.graphComp = graphComp;
	}

	public boolean isGraphComp() {
		return graphComp != null;
	}

	/** Sets the extension attributes: "Name(value) Name(value) ...". */
	public void setExtension(String extension) {
		// A null extension reads as empty.
		this.extension = AssigmentExecutor.compileAsNameValueMap(extension == null ? "" : extension);
	}

	/** The extension attribute of that name; null when absent. */
	public String getExtAttributeByName(String name) {
		return extension.get(name);
	}

	/** The extension attribute of the prefix and name run together (Tre, Fun: TreFun). */
	public String getExtAttributeByName(String prefix, String name) {
		return getExtAttributeByName(prefix + name);
	}

	/** "H" hides the field. */
	public void setIO(String io) {
		this.io = io == null ? "" : io;
	}

	public boolean isHidden() {
		return "H".equals(io);
	}

	public TelbeTixMessage getMessage() {
		return message;
	}

	public void setMessage(TelbeTixMessage message) {
		this.message = message;
	}

	private boolean isClass(String tipo, String parametro) {
		return tipo.equals(telbetixObject.getTipo()) && parametro.equals(telbetixObject.getParametro());
	}

	/** Read only: IO "O". */
	public boolean isDisabled() {
		return "O".equals(io);
	}

	/** Must not be left empty: Obb="Yes". */
	public boolean isRequired() {
		return required;
	}

	public boolean isInError() {
		return message != null && message.isError();
	}

	public boolean isJLTelbetixObject() {
		return telbetixObject.isJLTelbetixObject();
	}

	/** The class of the elements of a list field (Ogg "JLT;P"): an object without code. */
	public TelbetixObject getTelbetixObjectFromJL() {
		// The parameter plus ";" is read as a canonical form: "CN;COL" gives type CN, parameter
		// COL and no code.
		return new TelbetixObject(telbetixObject.getParametro() + ";");
	}

	/** What separates the codes of a list field in its value: JLSep, else ";". */
	public String getJLSeparator() {
		String sep = getExtAttributeByName("JLSep");
		// An empty JLSep counts as absent.
		return sep == null || sep.isEmpty() ? ";" : sep;
	}

	public boolean isAutocomplete() {
		return graphComp == GraphComp.ACP;
	}

	/** An autocomplete of a list field: several objects. */
	public boolean isMultiComplete() {
		return isAutocomplete() && isJLTelbetixObject();
	}

	public boolean isSelectManyCheckbox() {
		return graphComp == GraphComp.CHL;
	}

	public boolean isKeyboard() {
		return graphComp == GraphComp.KEY;
	}

	public boolean isFile() {
		return graphComp == GraphComp.FUP;
	}

	public boolean isObjectRange() {
		return graphComp == GraphComp.ORN;
	}

	public boolean isSwitch() {
		return graphComp == GraphComp.TSC;
	}

	public boolean isCheckbox() {
		// A SI/NO boolean shown as a toggle switch is not a check box.
		return telbetixObject.isBoolean() && !isSwitch();
	}

	public boolean isDate() {
		return telbetixObject.isDate();
	}

	public boolean isButton() {
		// True for the BTN graphic component, or for an object of class J4;BTN.
		return graphComp == GraphComp.BTN || telbetixObject.isButton();
	}

	public boolean isBarcode() {
		return isClass("J1", "BAR");
	}

	public boolean isGeoPosition() {
		return isClass("J1", "GEO");
	}

	public boolean isCountdown() {
		return isClass("J1", "CND");
	}

	public boolean isImage() {
		return isClass("J1", "IMG");
	}

	public boolean isSignature() {
		return isClass("J1", "SIG");
	}

	/** A field whose value a configurator builds: it has CfgFun, the FUN of its panel. */
	public boolean isConfigurator() {
		return getExtAttributeByName("CfgFun") != null;
	}

	/** A field of rows that a multiple configurator edits: it has CfmFun, the FUN of its panel. */
	public boolean isMultiConfigurator() {
		return getExtAttributeByName("CfmFun") != null;
	}

	/** A choice among the objects of its ComboFun, with no graphic component. */
	public boolean isCombo() {
		return graphComp == null && comboFun != null;
	}

	/** A plain text field. */
	public boolean isTextField() {
		// The fallback kind: no component, no ComboFun, and none of the special classes.
		return graphComp == null && comboFun == null && !isDate() && !isButton() && !telbetixObject.isBoolean() && !isImage()
				&& !isSignature();
	}

	public boolean hasDescrMode() {
		return getExtAttributeByName("DescrMode") != null;
	}

	/** The FUN whose tree nodes are the field's choices; "*BLANK" when none. */
	public String getComboFun() {
		// Never null: "*BLANK" when no ComboFun was given.
		return comboFun == null ? "*BLANK" : comboFun;
	}

	/** The choices given to the field; null: those of its ComboFun. */
	public List<TelbetixObject> getComboValues() {
		return comboValues;
	}

	public void setComboValues(List<TelbetixObject> comboValues) {
		this.comboValues = comboValues;
	}

	/** Whether the choices of the ComboFun may be loaded now. */
	public boolean isLoadComboValues() {
		return loadComboValues;
	}

	public void setLoadComboValues(boolean loadComboValues) {
		this.loadComboValues = loadComboValues;
	}

	/** The field's own CSS class: Cls. */
	public String getFieldClass() {
		return fieldClass;
	}

	/** The FUN of the field's tooltip: Tip. */
	public String getTip() {
		return tip;
	}

	public boolean getTooltip() {
		return tip != null;
	}

	/** The suggestion last chosen in a spotlight field. */
	public SpotlightItem getFieldAsSplItem() {
		return fieldAsSplItem;
	}

	/** Chooses a suggestion: one with an Inf is the field's value. */
	public void setFieldAsSplItem(SpotlightItem item) {
		this.fieldAsSplItem = item;
		// A null item, or one without Inf, is still kept, but the value stays as it was.
		if (item != null && item.getInf() != null && !item.getInf().isEmpty()) {
			setValue(item.getInf());
		}
	}

	/** A check box's value: "1" checked, else "0". */
	public boolean getFieldAsBoolean() {
		return "1".equals(value);
	}

	public void setFieldAsBoolean(boolean checked) {
		setValue(checked ? "1" : "0");
	}

	/** A date field's value as a date (its class's pattern); null when empty or not a date. */
	public Date getFieldAsDate() {
		try {
			// The pattern follows the object's parameter: *DMYY reads "ddMMyyyy".
			return value == null || value.isEmpty() ? null : new SimpleDateFormat(TelbetixObject.retrieveSimpleDateFormat(telbetixObject)).parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	public void setFieldAsDate(Date date) {
		// A null date clears the value to "".
		setValue(date == null ? "" : new SimpleDateFormat(TelbetixObject.retrieveSimpleDateFormat(telbetixObject)).format(date));
	}

	/** The object chosen in an autocomplete: the field's object, or one of its class with the value as code when they differ. */
	public TelbetixObject getFieldAsObject() {
		// A null value, or one equal to the code, returns the field's own object, not a copy.
		if (value == null || value.equals(telbetixObject.getCodice())) {
			return telbetixObject;
		}
		// Works on a clone, so the field's object keeps its code; the copy's text is cleared.
		TelbetixObject so = telbetixObject.clone();
		so.setCodice(value);
		so.setTesto("");
		return so;
	}

	/** Chooses an object: its code (and its text, when it has one) go in the field's object and value. */
	public void setFieldAsObject(TelbetixObject so) {
		// A null object is ignored; otherwise the value follows the object's code.
		if (so != null) {
			telbetixObject.setCodice(so.getCodice());
			telbetixObject.setTesto(so.getTesto() == null ? "" : so.getTesto());
			setValue(so.getCodice());
		}
	}

	/** The file chosen in a simple upload (a PrimeFaces UploadedFile), for this request. */
	public Object getUploadedFile() {
		return uploadedFile;
	}

	public void setUploadedFile(Object uploadedFile) {
		this.uploadedFile = uploadedFile;
	}

	/** The files to send to the provider once the form is saved. */
	public List<UploadedFile> getUploadedFiles() {
		// Created on first call, so this getter never returns null.
		if (uploadedFiles == null) {
			uploadedFiles = new ArrayList<>();
		}
		return uploadedFiles;
	}

	public void setUploadedFiles(List<UploadedFile> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	/** The codes of the objects of a list field, joined by its separator. */
	public String joinedCodes() {
		// An empty list gives "". The same separator splits the value in fromXml.
		return telbetixObjectList.stream().map(TelbetixObject::getCodice).collect(Collectors.joining(getJLSeparator()));
	}

	// Members of the searches, kept together.

	/** The object type a search on the field looks for (extension Tfk); "FUN" when Pfk is the search's FUN. */
	public String getTfk() {
		return getExtAttributeByName("Tfk");
	}

	/** The parameter of the objects a search on the field looks for (extension Pfk), or its FUN. */
	public String getPfk() {
		return getExtAttributeByName("Pfk");
	}
}
