package it.zenviro.transformer.table;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.Service;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * A tabular answer: columns and rows of cells.
 */
public interface TelbetixTable extends TelbetixDataStructure {

	List<Row> getRows();

	int getRowCount();

	int getColumnCount();

	/**
	 * Index in column order, from 0.
	 */
	Column getColumn(int index);

	/** The column of that code, null when absent. */
	Column getColumnByName(String code);

	Collection<Column> getColumns();

	/** The columns by code, in order; changes to it change the table. */
	Map<String, Column> getColumnsMap();

	List<Column> getVisibleColumns();

	Collection<String> getColumnNames();

	/** The objects of the column at that index, one a row. */
	List<TelbetixObject> getColumnValuesByIndex(int index);

	List<TelbetixObject> getColumnValues(String code);

	/**
	 * Appends the row at the end.
	 */
	void addRow(Row row);

	void addRow(Map<String, TelbetixObject> row);

	List<TelbeTixMessage> getMessages();

	void setMessages(List<TelbeTixMessage> messages);

	Service getService();

	void setService(Service service);

	/** Sorts the rows by the codes of those columns, the first deciding. */
	void sortBy(String[] columnCodes);
}
