/* The tree fragment's client side: the filter of the nodes and the move of a node (reorder). */

/** Shows the rows whose text holds the filter (ignoring case), with their ancestors. */
function treeFilter(input) {
	var filter = input.value.toUpperCase();
	var rows = $(input).closest('.tre').find('.tre-table tbody tr[data-rk]');
	var matching = rows.filter(function() {
		return $(this).find('.tre-text').text().toUpperCase().indexOf(filter) >= 0;
	}).map(function() {
		return $(this).attr('data-rk');
	}).get();
	rows.each(function() {
		var rk = $(this).attr('data-rk');
		var shown = matching.some(function(m) {
			return m === rk || m.indexOf(rk + '_') === 0;
		});
		$(this).toggle(filter === '' || shown);
	});
}

var treeMoving = null;

/** Takes the row's node as the one to move. */
function treeMove(link) {
	treeMoving = $(link).closest('tr').attr('data-rk');
	return false;
}

/** Moves the taken node into the row's node (first child), or after it, by the remote command of that name. */
function treeDrop(link, after, command) {
	if (treeMoving !== null) {
		var target = $(link).closest('tr').attr('data-rk');
		window[command]([ { name : 'objRk', value : treeMoving }, { name : 'targRk', value : (after ? 'after_' : '') + target } ]);
		treeMoving = null;
	}
	return false;
}
