/*
 * The table fields of forms (WEB-INF/comp/inp/field.xhtml): a cell or row sends its event by the remote
 * command named, with the parameters the table web component sends (key of the panel, fieldName, rowId
 * from 0, column); the controller answers with scripts that write or focus a cell.
 */
function tblSend(el, command, extra) {
	var table = $(el).closest('table');
	window[command]([ { name : 'key', value : table.attr('data-key') }, { name : 'fieldName', value : table.attr('data-field') },
			{ name : 'rowId', value : $(el).closest('tr').attr('data-row') }, { name : 'column', value : $(el).closest('td').attr('data-col') || '' } ]
			.concat(extra || []));
	return false;
}

function tblCell(tbl, rowId, column) {
	return $('table[data-tbl="' + tbl + '"] tr[data-row="' + rowId + '"] td[data-col="' + column + '"] input');
}

/** The value a search chose for a cell. */
function setCellValue(tbl, rowId, column, value) {
	tblCell(tbl, rowId, column).val(value);
}

function focusTblCell(tbl, rowId, column) {
	tblCell(tbl, rowId, column).focus();
}
