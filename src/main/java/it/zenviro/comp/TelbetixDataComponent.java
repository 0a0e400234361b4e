package it.zenviro.comp;

import com.telbetix.fun.FunBuilder;
import com.telbetix.ketchup.config.KetchupViewMode;

import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A component that shows a table: its FUN answers rows of cells.
 */
public abstract class TelbetixDataComponent extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	/** The columns shown before the user changed them, as objects of their codes. */
	public List<TelbetixObject> originalVisibleColumns;

	private UITelbetixTable data;

	private final List<Row> selectedRows = new ArrayList<>();

	private KetchupViewMode compViewMode;

	protected TelbetixDataComponent() {
		super();
	}

	protected TelbetixDataComponent(String key) {
		super(key);
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure structure) {
		super.setTelbetixDataStructure(structure);
		// A structure that is not a TelbetixTable throws ClassCastException after super has
		// already stored it. Null clears the table.
		setData(structure == null ? null : new UITelbetixTable((TelbetixTable) structure));
	}

	public UITelbetixTable getData() {
		return data;
	}

	public void setData(UITelbetixTable data) {
		this.data = data;
		// Each new table gets the setup's column choice again.
		applyColumns();
	}

	/** Shows the columns the setup's Columns attribute names ("A|B|C"), in its order; all when absent. */
	public void applyColumns() {
		// With no table there is nothing to apply; the choice is applied by the next setData.
		if (data != null) {
			String columns = getAttributeValue(SetupFieldType.EXB_COLUMNS.getName());
			// Example: " A| B ||C" gives [A, B, C], since parts are trimmed and empty ones
			// dropped. A missing or blank attribute passes null.
			data.setVisibleColumnCodes(columns == null || columns.trim().isEmpty() ? null
					: Arrays.stream(columns.split("\\|")).map(String::trim).filter(c -> !c.isEmpty()).collect(Collectors.toList()));
		}
	}

	/** How the component is drawn: as set, else by its setup's ViewMode. */
	public KetchupViewMode getCompViewMode() {
		// A value set here wins over the setup; setting null falls back to ViewMode again.
		return compViewMode != null ? compViewMode : KetchupViewMode.fromAttrValue(getAttributeValue("ViewMode"));
	}

	public void setCompViewMode(KetchupViewMode compViewMode) {
		this.compViewMode = compViewMode;
	}

	public List<Row> getSelectedRows() {
		return selectedRows;
	}

	/** The columns the component shows. */
	public List<Column> getVisibleColumnsFromComp() {
		// Without data this is a new empty list each time, so changes to it are lost.
		return data == null ? new ArrayList<>() : data.getVisibleColumns();
	}

	/** The component's FUN with its variables put in, and the text after it. */
	public String buildAsString(FunBuilder funBuilder, String suffix) {
		// A null suffix adds nothing.
		return funBuilder.buildStrFun(evaluateExpression(getFun())).toString() + (suffix == null ? "" : suffix);
	}

	@Override
	public void clear() {
		super.clear();
		data = null;
		// Cleared in place: the list is final, so a caller still holding getSelectedRows sees it
		// empty.
		selectedRows.clear();
	}
}
