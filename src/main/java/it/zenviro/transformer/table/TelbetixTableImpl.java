/*
 * Builds and holds a tabular answer. fromXml reads a Table element's Service, Columns and Rows,
 * then its messages and variables, into an ordered column map and a row list. Columns must be read
 * before rows, because readRow uses the column map to fill in cell classes; tree nodes reuse
 * readRow with their root's columns. Index lookups and column value lists are rebuilt from the map
 * on each call.
 */
package it.zenviro.transformer.table;

import com.telbetix.service.GatewayFunRequest;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.setup.TelbetixVariables;
import it.zenviro.transformer.Service;
import it.zenviro.transformer.XmlElements;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.w3c.dom.Element;

public class TelbetixTableImpl implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	/**
	 * Insertion order is the column order that index lookups and getColumns follow.
	 */
	private final Map<String, Column> columnsMap = new LinkedHashMap<>();

	private final List<Row> rows = new ArrayList<>();

	private List<TelbeTixMessage> messages = new ArrayList<>();

	private TelbetixVariables variables = new TelbetixVariables();

	private Service service;

	private GatewayFunRequest gatewayFunRequest;

	private String debugInfo;

	/** Reads a Table element (see stubs/provider/README.md). */
	public static TelbetixTableImpl fromXml(Element root) {
		TelbetixTableImpl table = new TelbetixTableImpl();
		// With several Service elements, the last one read is kept.
		for (Element e : XmlElements.children(root, "Service")) {
			table.setService(Service.fromXml(e));
		}
		for (Element columns : XmlElements.children(root, "Columns")) {
			for (Element e : XmlElements.children(columns, "Column")) {
				Column column = Column.fromXml(e);
				// A repeated Cod replaces the earlier column but keeps that column's position in
				// the order.
				table.columnsMap.put(column.getCode(), column);
			}
		}
		for (Element rows : XmlElements.children(root, "Rows")) {
			for (Element e : XmlElements.children(rows, "Row")) {
				table.addRow(readRow(e, table.columnsMap));
			}
		}
		table.setMessages(TelbeTixMessage.listFromXml(root));
		table.variables = TelbetixVariables.fromXml(root);
		return table;
	}

	/** The Cell elements of an element as a row; a cell without Tp/Pa takes its column's class. */
	public static Row readRow(Element element, Map<String, Column> columns) {
		Row row = new Row();
		for (Element e : XmlElements.children(element, "Cell")) {
			TelbetixObject so = TelbetixObject.fromXml(e);
			Column column = columns.get(e.getAttribute("Cod"));
			// Only the Tp attribute is checked: a cell without Tp takes its column's type and
			// parameter, so a column with Ogg "D8*YYMD" gives type "D8" and parameter "*YYMD". A
			// cell whose Cod matches no column keeps what it read itself.
			if (column != null && !e.hasAttribute("Tp")) {
				so.setTelbetixClass(column.getColumnObject().getTelbetixClass());
			}
			row.putTelbetixObject(e.getAttribute("Cod"), so);
		}
		for (Element e : XmlElements.children(element, "Action")) {
			// Action children become the row's actions, each wrapped in a tree node.
			row.getAllRowObjects().add(new TelbetixTreeNode(TelbetixObject.fromXml(e)));
		}
		return row;
	}

	@Override
	public List<Row> getRows() {
		return rows;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnsMap.size();
	}

	@Override
	public Column getColumn(int index) {
		// The values are copied into a new list on every call; an index outside 0..count-1 throws
		// IndexOutOfBoundsException.
		return new ArrayList<>(columnsMap.values()).get(index);
	}

	@Override
	public Column getColumnByName(String code) {
		return columnsMap.get(code);
	}

	@Override
	public Collection<Column> getColumns() {
		return columnsMap.values();
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return columnsMap;
	}

	@Override
	public List<Column> getVisibleColumns() {
		return columnsMap.values().stream().filter(c -> !c.isHidden()).collect(Collectors.toList());
	}

	@Override
	public Collection<String> getColumnNames() {
		return columnsMap.keySet();
	}

	@Override
	public List<TelbetixObject> getColumnValuesByIndex(int index) {
		return getColumnValues(getColumn(index).getCode());
	}

	@Override
	public List<TelbetixObject> getColumnValues(String code) {
		// A row without that column gives an empty object, so the list always has one entry per
		// row.
		return rows.stream().map(r -> r.get(code)).map(c -> c == null ? new TelbetixObject() : c.getTelbetixObject())
				.collect(Collectors.toList());
	}

	@Override
	public void addRow(Row row) {
		rows.add(row);
		// The id is the list size after adding, so the first row gets "1". sortBy does not
		// renumber rows, so ids keep the order in which rows were added.
		row.setRowId(String.valueOf(rows.size()));
	}

	@Override
	public void addRow(Map<String, TelbetixObject> row) {
		addRow(new Row(row));
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return messages;
	}

	@Override
	public void setMessages(List<TelbeTixMessage> messages) {
		this.messages = messages;
	}

	public TelbetixVariables getVariables() {
		return variables;
	}

	@Override
	public Service getService() {
		return service;
	}

	@Override
	public void setService(Service service) {
		this.service = service;
	}

	@Override
	public void sortBy(String[] columnCodes) {
		// The neutral start lets each code chain with thenComparing. With no codes every row
		// compares equal and the stable sort keeps the order. Codes compare as strings, with a
		// missing cell taken as "", so "10" sorts before "9".
		Comparator<Row> comparator = (a, b) -> 0;
		for (String code : columnCodes) {
			comparator = comparator.thenComparing(r -> r.get(code) == null ? "" : r.get(code).getTelbetixObject().getCodice());
		}
		rows.sort(comparator);
	}

	@Override
	public GatewayFunRequest getGatewayFunRequest() {
		return gatewayFunRequest;
	}

	@Override
	public void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest) {
		this.gatewayFunRequest = gatewayFunRequest;
	}

	@Override
	public String getDebugInfo() {
		return debugInfo;
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		this.debugInfo = debugInfo;
	}
}
