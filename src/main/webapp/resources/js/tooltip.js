/*
 * The tooltip of an object (the JSON of KupTipController): its title, image, lines, details and
 * actions in the dialog tipDlg; an action runs its FUN, "Open" opens the object in a new window,
 * "Open here" in the page, "Preview" its preview, "Options" lists the options of its popup.
 */
var tipObject = null;

function tipParams(extra) {
	return [ { name : 't', value : tipObject.t }, { name : 'p', value : tipObject.p }, { name : 'k', value : tipObject.k },
			{ name : 'key', value : tipObject.key } ].concat(extra || []);
}

function tipShow(t, p, k, key) {
	tipObject = { t : t, p : p, k : k, key : key };
	tipLoad(tipParams([ { name : 'clientX', value : 0 }, { name : 'clientY', value : 0 } ]));
	return false;
}

function tipRightClick(t, p, k, key) {
	tipObject = { t : t, p : p, k : k, key : key };
	tipRightClickPopup(tipParams());
	return false;
}

function tipLoaded(args) {
	var data = JSON.parse(args.json || '{}');
	var box = $('#tipContent').empty();
	var tip = data.tooltip;
	if (!tip) {
		box.text('-');
	} else {
		$('<div class="tip-title"/>').text(tip.title || tipObject.k).appendTo(box);
		if (tip.image) {
			$('<img class="tip-image"/>').attr('src', tip.image).appendTo(box);
		}
		[ tip.info1, tip.info2 ].forEach(function(line) {
			if (line) {
				$('<div class="tip-info"/>').text(line).appendTo(box);
			}
		});
		var fields = (data.detail && data.detail.fields) || {};
		Object.keys(fields).forEach(function(label) {
			$('<div class="tip-detail"/>').text(label + ': ' + fields[label]).appendTo(box);
		});
		(tip.actions || []).forEach(function(action) {
			$('<a href="#" class="tip-action"/>').text(action.value).on('click', function() {
				tipAction(tipParams([ { name : 'exec', value : action.exec } ]));
				return false;
			}).appendTo(box);
		});
		if (data.objectNavigation) {
			$('<a href="#" class="tip-open"/>').text(data.translations['open-in-new'] || 'Open').on('click', function() {
				tipOpen(tipParams());
				return false;
			}).appendTo(box);
			$('<a href="#" class="tip-here"/>').text('Open here').on('click', function() {
				tipHere(tipParams());
				return false;
			}).appendTo(box);
			$('<a href="#" class="tip-preview"/>').text('Preview').on('click', function() {
				tipPreview(tipParams());
				return false;
			}).appendTo(box);
		}
	}
	$('<a href="#" class="tip-options"/>').text('Options').on('click', function() {
		tipOptions(tipParams());
		return false;
	}).appendTo(box);
	PF('tipDlg').show();
}

function tipOptionsLoaded(args) {
	var data = JSON.parse(args.json || '{}');
	var list = $('<ul class="tip-option-list"/>').appendTo($('#tipContent'));
	function add(nodes, ul) {
		(nodes || []).forEach(function(n) {
			var li = $('<li/>').appendTo(ul);
			if (n.exec) {
				$('<a href="#" class="tip-option"/>').text(n.value).on('click', function() {
					tipAction(tipParams([ { name : 'exec', value : n.exec } ]));
					return false;
				}).appendTo(li);
			} else {
				li.text(n.value);
			}
			if (n.children && n.children.length) {
				add(n.children, $('<ul/>').appendTo(li));
			}
		});
	}
	add(data.data, list);
}

/** The tooltip (or, on a right click, the popup) of the object an element names in data-t, data-p, data-k, data-key. */
function tipOf(el, right) {
	var e = $(el);
	return (right ? tipRightClick : tipShow)(e.attr('data-t'), e.attr('data-p'), e.attr('data-k'), e.attr('data-key'));
}
