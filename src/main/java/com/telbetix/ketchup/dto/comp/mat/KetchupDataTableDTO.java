package com.telbetix.ketchup.dto.comp.mat;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The data of a table for a web component: its shown columns and its rows, each row with its id
 * (its number in the answer, from 1) and its cells by column code.
 */
public class KetchupDataTableDTO {

	/** An object: type, parameter, code. */
	public static class Obj {

		private final String t;

		private final String p;

		private final String k;

		/**
		 * so must not be null, because its three getters are called on it directly.
		 */
		public Obj(TelbetixObject so) {
			this.t = so.getTipo();
			this.p = so.getParametro();
			this.k = so.getCodice();
		}

		public String getT() {
			return t;
		}

		public String getP() {
			return p;
		}

		public String getK() {
			return k;
		}
	}

	public static class ColumnDTO {

		private final String name;

		private final String title;

		private final Obj obj;

		public ColumnDTO(Column c) {
			this.name = c.getCode();
			this.title = c.getText();
			this.obj = new Obj(c.getColumnObject());
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public Obj getObj() {
			return obj;
		}
	}

	/** A cell: its code as value, its text and its object. */
	public static class CellDTO {

		private final String value;

		private final String text;

		private final Obj obj;

		public CellDTO(Cell c) {
			// The cell must carry an object, because it is read three times without a check. Value
			// and obj.k both come from the same code.
			this.value = c.getTelbetixObject().getCodice();
			this.text = c.getTelbetixObject().getTesto();
			this.obj = new Obj(c.getTelbetixObject());
		}

		public String getValue() {
			return value;
		}

		public String getText() {
			return text;
		}

		public Obj getObj() {
			return obj;
		}
	}

	public static class RowDTO {

		private final String id;

		private final Map<String, CellDTO> cells = new LinkedHashMap<>();

		public RowDTO(Row row, List<Column> columns) {
			this.id = row.getRowId();
			// Only the given columns are copied, in their order. A column the row has no cell for
			// is left out of the map rather than mapped to null.
			for (Column c : columns) {
				Cell cell = row.get(c.getCode());
				if (cell != null) {
					cells.put(c.getCode(), new CellDTO(cell));
				}
			}
		}

		public String getId() {
			return id;
		}

		public Map<String, CellDTO> getCells() {
			return cells;
		}
	}

	private final List<ColumnDTO> columns;

	private final List<RowDTO> rows;

	/** The rows with the cells of those columns. */
	public KetchupDataTableDTO(List<Column> columns, List<Row> rows) {
		this.columns = columns.stream().map(ColumnDTO::new).collect(Collectors.toList());
		// Every row gets the same full column list, so all rows are keyed by the same column
		// codes.
		this.rows = rows.stream().map(r -> new RowDTO(r, columns)).collect(Collectors.toList());
	}

	public List<ColumnDTO> getColumns() {
		return columns;
	}

	public List<RowDTO> getRows() {
		return rows;
	}
}
