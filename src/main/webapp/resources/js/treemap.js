/*
 * The tree map fragment's client side: draws the rows of the tree map's JSON (cols, rows of
 * [id, parent, value, color], opts, selectable) as nested boxes, each sized by its value and laid
 * across or down by turns; a click on a box sends its row.
 */
function tmpRender(command) {
	var div = $('div.tmp[data-command="' + command + '"]');
	var config = JSON.parse(div.attr('data-json'));
	var key = div.attr('data-key');
	div.empty().css({ height : config.opts.height + 'px', display : 'flex', position : 'relative' });
	var rows = config.rows;
	var hidden = false;
	function value(i) {
		var own = rows[i].length > 2 ? Number(rows[i][2]) : 0;
		var sum = 0;
		rows.forEach(function(r, j) {
			if (r[1] === rows[i][0] && j !== i) {
				sum += value(j);
			}
		});
		return Math.max(own, sum, 0);
	}
	function draw(parentId, box, depth) {
		box.css({ display : 'flex', 'flex-direction' : depth % 2 ? 'column' : 'row' });
		rows.forEach(function(r, i) {
			if (r[1] === parentId && r[0] !== parentId) {
				var v = value(i);
				if (v <= 0) {
					hidden = true;
					return;
				}
				var child = $('<div class="tmp-box"/>').css({ flex : v + ' 1 0', border : '1px solid #fff', overflow : 'hidden',
					background : 'rgba(0, 90, 160, ' + (0.3 + 0.15 * depth) + ')', color : '#fff' }).attr('data-row', i);
				var label = $('<span class="tmp-label"/>').text(r[0]);
				var inner = $('<div/>').css({ flex : '1 1 auto' });
				child.append(label).append(inner).css('display', 'flex').css('flex-direction', 'column');
				if (config.selectable) {
					label.css('cursor', 'pointer').on('click', function() {
						window['tmpSelect' + command]([ { name : 'key', value : key }, { name : 'row', value : i } ]);
					});
				}
				box.append(child);
				draw(r[0], inner, depth + 1);
			}
		});
	}
	draw('', div, 0);
	if (hidden) {
		window['tmpNotify' + command]([ { name : 'key', value : key } ]);
	}
}
