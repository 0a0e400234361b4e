/*
 * The organization chart's web component, drawn from its JSON (data: nodes with value, cells,
 * isExpanded, children): nested boxes; a click on a box or on its +/- button sends the node's
 * path (child indexes from the first nodes) to the page.
 */
function ognRender(command) {
	var div = $('div.ogn-kup-tree[data-command="' + command + '"]');
	var json = JSON.parse(div.attr('data-json'));
	var key = div.attr('data-key');
	function send(name, path, extra) {
		window[name + command]([ { name : 'key', value : key }, { name : 'treeNodePath', value : path } ].concat(extra || []));
	}
	function list(nodes, prefix) {
		var ul = $('<ul class="ogn-kup-level"/>');
		(nodes || []).forEach(function(n, i) {
			var path = prefix === '' ? '' + i : prefix + ',' + i;
			var box = $('<div class="ogn-kup-box"/>').text(n.value);
			box.on('click', function() {
				send('ognClick', path);
			}).on('dblclick', function() {
				send('ognDblClick', path);
			});
			var li = $('<li/>').append(box);
			if (n.children && n.children.length) {
				$('<a href="#" class="ogn-kup-toggle"/>').text(n.isExpanded ? '-' : '+').on('click', function(e) {
					send('ognClick', path, [ { name : 'expandButton', value : 'true' }, { name : 'ctrlKey', value : '' + e.ctrlKey } ]);
					return false;
				}).appendTo(li);
				if (n.isExpanded) {
					li.append(list(n.children, path));
				}
			}
			ul.append(li);
		});
		return ul;
	}
	div.empty().append(list(json.data, ''));
}
