/*
 * Wraps a table and forwards every call to it, with two exceptions: the visible columns can be
 * replaced by an ordered list of column codes, and getColumns hands out a copy of the list. Rows,
 * messages, service, request and debug info are read and written straight through, so adding a row
 * here adds it to the wrapped table. getVisibleColumns resolves the codes afresh on each call, so
 * setVisibleColumnCodes takes effect at once.
 */
package it.zenviro.comp;

import com.telbetix.service.GatewayFunRequest;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.Service;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * The table a component shows: the answer's table.
 */
public class UITelbetixTable implements TelbetixTable {

	private static final long serialVersionUID = 1L;

	/**
	 * The wrapped table; this class keeps no rows or columns of its own.
	 */
	private final TelbetixTable table;

	/** The codes of the columns shown, in their order; null: the table's own visible columns. */
	private List<String> visibleColumnCodes;

	public UITelbetixTable(TelbetixTable table) {
		this.table = table;
	}

	@Override
	public List<Row> getRows() {
		return table.getRows();
	}

	@Override
	public int getRowCount() {
		return table.getRowCount();
	}

	/**
	 * Counts all columns of the table, not only the visible ones.
	 */
	@Override
	public int getColumnCount() {
		return table.getColumnCount();
	}

	@Override
	public Column getColumn(int index) {
		return table.getColumn(index);
	}

	/**
	 * Finds any column by code, hidden or not; visibleColumnCodes is not consulted.
	 */
	@Override
	public Column getColumnByName(String code) {
		return table.getColumnByName(code);
	}

	@Override
	public List<Column> getColumns() {
		// A new list, so a caller may reorder or drop entries without changing the table's list;
		// the Column objects themselves are shared.
		return new ArrayList<>(table.getColumns());
	}

	@Override
	public Map<String, Column> getColumnsMap() {
		return table.getColumnsMap();
	}

	@Override
	public List<Column> getVisibleColumns() {
		if (visibleColumnCodes == null) {
			return table.getVisibleColumns();
		}
		// Order follows the codes, and codes with no column are dropped: with codes [B, X, A] and
		// no column X, the result is [B, A]. An empty, non-null list shows no columns, and a
		// duplicate code repeats its column.
		return visibleColumnCodes.stream().map(table::getColumnByName).filter(Objects::nonNull).collect(Collectors.toList());
	}

	/**
	 * Passing null returns to the table's own visible columns.
	 */
	public void setVisibleColumnCodes(List<String> visibleColumnCodes) {
		this.visibleColumnCodes = visibleColumnCodes;
	}

	@Override
	public Collection<String> getColumnNames() {
		return table.getColumnNames();
	}

	@Override
	public List<TelbetixObject> getColumnValuesByIndex(int index) {
		return table.getColumnValuesByIndex(index);
	}

	@Override
	public List<TelbetixObject> getColumnValues(String code) {
		return table.getColumnValues(code);
	}

	@Override
	public void addRow(Row row) {
		table.addRow(row);
	}

	@Override
	public void addRow(Map<String, TelbetixObject> row) {
		table.addRow(row);
	}

	@Override
	public List<TelbeTixMessage> getMessages() {
		return table.getMessages();
	}

	@Override
	public void setMessages(List<TelbeTixMessage> messages) {
		table.setMessages(messages);
	}

	@Override
	public Service getService() {
		return table.getService();
	}

	@Override
	public void setService(Service service) {
		table.setService(service);
	}

	@Override
	public void sortBy(String[] columnCodes) {
		table.sortBy(columnCodes);
	}

	@Override
	public GatewayFunRequest getGatewayFunRequest() {
		return table.getGatewayFunRequest();
	}

	@Override
	public void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest) {
		table.setGatewayFunRequest(gatewayFunRequest);
	}

	@Override
	public String getDebugInfo() {
		return table.getDebugInfo();
	}

	@Override
	public void setDebugInfo(String debugInfo) {
		table.setDebugInfo(debugInfo);
	}
}
