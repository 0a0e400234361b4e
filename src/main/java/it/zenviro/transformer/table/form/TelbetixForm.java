package it.zenviro.transformer.table.form;

import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.layout.NodeLayout;
import it.zenviro.transformer.smeupobj.input.InputButton;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.smeupobj.input.InputFieldGroup;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.transformer.table.TelbetixTableImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

/**
 * A form: the fields of a table's columns with the values of its first row, its commands, its
 * layouts (several: one a tab) and its services (the FUNs that save, check, start and leave it), read
 * from the answer of its FUN (stubs/provider/README.md, "Form components").
 */
public class TelbetixForm implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The parsed table; its columns are also read again below as fields.
	 */
	private final TelbetixTable data;

	private final List<InputField> inputFieldList = new ArrayList<>();

	private final List<InputButton> commands = new ArrayList<>();

	private final List<NodeLayout<InputFieldGroup>> layouts = new ArrayList<>();

	private String updateFun = "";

	private String checkFun = "";

	private String initFun = "";

	private String exitFun = "";

	private String uploadFolder = "";

	private boolean inDeleteMode;

	private boolean inInsertMode;

	private boolean insertEnabled;

	private String mdvId;

	private String mdvDesc;

	/**
	 * Built only through fromXml.
	 */
	private TelbetixForm(TelbetixTable data) {
		this.data = data;
	}

	/** The form of a FUN's answer, from its XML; an empty form when it has none. */
	public static TelbetixForm fromAnswer(TelbetixDataStructure data) {
		// Null data, or data without debug info, parses as "<Table/>". That gives a form with no
		// fields, empty FUNs and one layout holding an empty group.
		String xml = data == null ? null : data.getDebugInfo();
		return fromXml(XmlElements.parse(xml == null || xml.isEmpty() ? "<Table/>" : xml));
	}

	/** The form of a Table element with its Form, Commands and Layout elements. */
	public static TelbetixForm fromXml(Element root) {
		TelbetixTableImpl table = TelbetixTableImpl.fromXml(root);
		TelbetixForm form = new TelbetixForm(table);
		// Only the first row gives values. A table without rows passes null.
		Row row = table.getRowCount() > 0 ? table.getRows().get(0) : null;
		// Fields follow the XML Column elements one by one, repeated codes included, not the
		// table's deduplicated map.
		for (Element columns : XmlElements.children(root, "Columns")) {
			for (Element c : XmlElements.children(columns, "Column")) {
				form.inputFieldList.add(InputField.fromXml(c, row));
			}
		}
		// Several Form elements: the last one wins. A missing attribute leaves "".
		for (Element e : XmlElements.children(root, "Form")) {
			form.updateFun = e.getAttribute("UpdateFun");
			form.checkFun = e.getAttribute("CheckFun");
			form.initFun = e.getAttribute("InitFun");
			form.exitFun = e.getAttribute("ExitFun");
			form.uploadFolder = e.getAttribute("UploadFolder");
		}
		for (Element commands : XmlElements.children(root, "Commands")) {
			for (Element c : XmlElements.children(commands, "Command")) {
				form.commands.add(InputButton.fromXml(c));
			}
		}
		for (Element e : XmlElements.children(root, "Layout")) {
			form.layouts.add(form.layout(e));
		}
		// Without Layout elements, one layout is built: a root with no group and one child holding
		// every field, hidden ones included. The group filters them when asked for visible fields.
		if (form.layouts.isEmpty()) {
			NodeLayout<InputFieldGroup> all = new NodeLayout<>(null);
			// The group shares inputFieldList itself, so fields added to the form later show in
			// it.
			all.add(new NodeLayout<>(new InputFieldGroup(form.inputFieldList)));
			form.layouts.add(all);
		}
		return form;
	}

	/** The node of a Layout or Group element: a group of the fields of Fields (names split by |), or of its groups. */
	private NodeLayout<InputFieldGroup> layout(Element e) {
		// Fields are split on "|". A name matching no field is dropped, so "A|B|X" with no field X
		// gives A and B.
		List<InputField> fields = Arrays.stream(e.getAttribute("Fields").split("\\|")).map(this::getInputFieldByName)
				.filter(f -> f != null).collect(Collectors.toList());
		// Without a Fields attribute the node gets a null group, and only its nested groups carry
		// fields.
		NodeLayout<InputFieldGroup> node = NodeLayout.fromXml(e, e.hasAttribute("Fields") ? new InputFieldGroup(fields) : null);
		for (Element g : XmlElements.children(e, "Group")) {
			// Nested Group elements recurse, so the depth of the tree follows the XML.
			node.add(layout(g));
		}
		return node;
	}

	/** The table the form was read from. */
	public TelbetixTable getData() {
		return data;
	}

	public List<InputField> getInputFieldList() {
		return inputFieldList;
	}

	public List<InputField> getVisibleInputFields() {
		return inputFieldList.stream().filter(f -> !f.isHidden()).collect(Collectors.toList());
	}

	/** The field of that name; null when none. */
	public InputField getInputFieldByName(String name) {
		// With repeated names, the first field wins.
		return inputFieldList.stream().filter(f -> f.getName().equals(name)).findFirst().orElse(null);
	}

	public List<InputButton> getCommands() {
		return commands;
	}

	public List<NodeLayout<InputFieldGroup>> getLayouts() {
		return layouts;
	}

	/** Several layouts, shown as tabs. */
	public boolean isMultiFormat() {
		// The built-in layout counts as one, so a form without Layout elements is never
		// multi-format.
		return layouts.size() > 1;
	}

	/** The FUN that saves the form's values. */
	public String getUpdateFun() {
		return updateFun;
	}

	/** The FUN that checks the form's values. */
	public String getCheckFun() {
		return checkFun;
	}

	/** The FUN whose answer is the form to fill in for a new record. */
	public String getInitFun() {
		return initFun;
	}

	/** The FUN told that the user leaves the form without confirming it. */
	public String getExitFun() {
		return exitFun;
	}

	/** The folder of the provider server its uploads go to. */
	public String getUploadFolder() {
		return uploadFolder;
	}

	/**
	 * The mode flags are false until set; nothing read from the XML sets them.
	 */
	public boolean isInDeleteMode() {
		return inDeleteMode;
	}

	public void setInDeleteMode(boolean inDeleteMode) {
		this.inDeleteMode = inDeleteMode;
	}

	public boolean isInInsertMode() {
		return inInsertMode;
	}

	public void setInInsertMode(boolean inInsertMode) {
		this.inInsertMode = inInsertMode;
	}

	/** Whether a new record may be added. */
	public boolean isInsertEnabled() {
		return insertEnabled;
	}

	public void setInsertEnabled(boolean insertEnabled) {
		this.insertEnabled = insertEnabled;
	}

	/** The id of the saved view (MDV) the values come from. */
	public String getMdvId() {
		return mdvId;
	}

	public void setMdvId(String mdvId) {
		this.mdvId = mdvId;
	}

	public String getMdvDesc() {
		return mdvDesc;
	}

	public void setMdvDesc(String mdvDesc) {
		this.mdvDesc = mdvDesc;
	}
}
