package it.zenviro.transformer.smeupobj.input;

import com.telbetix.interpreter.assignments.AssigmentExecutor;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A field of a form: its name, label and value, the object it holds, its graphic component and
 * extension attributes (Name(value) ...).
 */
public abstract class InputField implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";

	private String secureID;

	private String testo = "";

	private String value = "";

	private String oldValue;

	private TelbetixObject telbetixObject = new TelbetixObject();

	private List<TelbetixObject> telbetixObjectList = new ArrayList<>();

	private GraphComp graphComp;

	private Map<String, String> extension = new LinkedHashMap<>();

	private String io = "";

	private TelbeTixMessage message;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The id of the field in the page. */
	public String getSecureID() {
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
}
