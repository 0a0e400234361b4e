/* The main page's scripts that the application's controllers call. */

/* Scrolling: the page keeps its position across a back; an app scrolls its own container. */
var webupScroll = {};

function savePosition(inApp) {
	webupScroll.y = inApp ? document.body.scrollTop : window.pageYOffset;
}

function scrollToPosition(inApp) {
	if (inApp) {
		document.body.scrollTop = webupScroll.y || 0;
	} else {
		window.scrollTo(0, webupScroll.y || 0);
	}
}

function enableBackScrolling() {
	document.body.style.overflow = '';
}

/* The slider panel: position 'right' or 'left', extra classes, optional size and its limits. */
function showSliderPanel(position, classes, width, maxWidth, height, maxHeight) {
	var panel = document.querySelector('.webup-slider');
	if (!panel) {
		return;
	}
	panel.className = 'webup-slider webup-slider-' + position + ' ' + (classes || []).join(' ');
	panel.style.width = width || '';
	panel.style.maxWidth = maxWidth || '';
	panel.style.height = height || '';
	panel.style.maxHeight = maxHeight || '';
	panel.style.display = 'block';
}

function hideSliderPanels(animate) {
	document.querySelectorAll('.webup-slider').forEach(function(p) {
		p.style.display = 'none';
	});
}

/* The device: speech, beeps and vibration, where the browser has them. */
function voiceSpeak(text) {
	if (window.speechSynthesis) {
		window.speechSynthesis.speak(new SpeechSynthesisUtterance(text));
	}
}

function beep(frequency, duration) {
	var Context = window.AudioContext || window.webkitAudioContext;
	if (!Context) {
		return;
	}
	var context = new Context();
	var oscillator = context.createOscillator();
	oscillator.frequency.value = frequency || 440;
	oscillator.connect(context.destination);
	oscillator.start();
	oscillator.stop(context.currentTime + (duration || 200) / 1000);
}

function errorBeepBrowser(frequency, duration, silence) {
	beep(frequency || 220, duration || 400);
}

function confirmBeepBrowser(frequency, duration, silence) {
	beep(frequency || 880, duration || 150);
}

function errorAlarm() {
	beep(220, 400);
}

function confirmSound() {
	beep(880, 150);
}

function vibrate(pattern) {
	if (navigator.vibrate) {
		navigator.vibrate(pattern);
	}
}

function vibrationDevice() {
	vibrate(200);
}

function confirmVibration() {
	vibrate(100);
}

function errorVibration() {
	vibrate([ 200, 100, 200 ]);
}

/* The input panel of that key: its element carries the key, made safe for a class name. */
function inpPanel(key) {
	return document.querySelector('.-telbetix-inp[class~="' + String(key).replace(/[^A-Za-z0-9_-]/g, '_') + '"]');
}

/* A refused submit of the input panel of that key (InputPanelController): the focus goes to its first field in error. */
function focusOnFirstFieldInError(key) {
	var panel = inpPanel(key);
	var field = panel && panel.querySelector('.inp-field.inError');
	var input = field && field.querySelector('input:not([type=hidden]), select, textarea');
	if (input) {
		PrimeFaces.customFocus = true; /* kept after the ajax answer, which gives the focus back to the button otherwise */
		input.focus();
	}
}

/* The first field of the input panel of that key takes the focus as the page opens (its setup's AutoFocus, InputPanelController#showFocus);
	not after an ajax answer, which gives it back to where the user was. */
function focusOnFirstField(key) {
	var panel = inpPanel(key);
	var input = panel && panel.querySelector('.inp-field input:not([type=hidden]), .inp-field select, .inp-field textarea');
	if (input && document.readyState === 'loading') {
		input.focus();
	}
}

/* The position of the device, sent to the page (WebUpController#setPosition). */
function updatePosition() {
	if (navigator.geolocation && window.setPosition) {
		navigator.geolocation.getCurrentPosition(function(p) {
			setPosition([ { name: 'lat', value: p.coords.latitude }, { name: 'long', value: p.coords.longitude } ]);
		});
	}
}

/* At load the page sends the device's position, and asks the desktop shell (electron) to say that it runs the page. */
window.addEventListener('load', function() {
	updatePosition();
	if (window.electron) {
		handleAppRunIntoElectron();
	}
});

/* A function key (F1...) pressed in the form of that key: its command (*F1...), by the remote command inpKeyUp. */
function inpFkey(event, key) {
	if (/^F\d+$/.test(event.key)) {
		var field = ($(event.target).closest('.inp-field').attr('class') || '').match(/inp-field-(\S+)/);
		inpKeyUp([ { name : 'key', value : key }, { name : 'fkey', value : event.key }, { name : 'focusedElementSecureId', value : field ? field[1] : '' } ]);
		return false;
	}
}

/* The left menu as a tree component (MenuController): a click on a node sends its path (child indexes from the first nodes); a leaf
	runs its FUN, another opens or closes. */
function menuTreeClick(tree, node, key) {
	var params = [ { name : 'key', value : key }, { name : 'treeNodePath', value : String(node.data('rowkey')).replace(/_/g, ',') } ];
	if (node.hasClass('ui-treenode-leaf')) {
		menuTreeSelected(params);
	} else if (tree.isExpanded(node)) {
		tree.collapseNode(node);
		menuTreeCollapsed(params);
	} else {
		tree.expandNode(node);
		menuTreeExpanded(params);
	}
}

/* An error of the server in the answer to an ajax request (its error element): shown in the error dialog (dialogs/error.xhtml). */
var errorSending = false;
PrimeFaces.ajax.ResponseProcessor.doError = function(node) {
	var text = function(tag) {
		var e = node.getElementsByTagName(tag)[0];
		return e ? e.textContent : '';
	};
	if (!errorSending) { /* not the error of that request itself */
		errorSending = true;
		errorDialogOpened([ { name : 'type', value : text('error-name') }, { name : 'message', value : text('error-message') } ]);
	}
};

/* The left menu starts under the header, which takes more lines on a narrow screen. */
function placeLeftMenu() {
	var header = document.querySelector('.webup-header');
	if (header) {
		document.body.style.setProperty('--webup-header-bottom', (header.offsetTop + header.offsetHeight) + 'px');
	}
}
window.addEventListener('load', placeLeftMenu);
window.addEventListener('resize', placeLeftMenu);
$(document).on('pfAjaxComplete', placeLeftMenu);

/* The phone's page has no pages of PrimeFaces Mobile: a page the controllers go to ('#search', '#autocomplete') is the dialog of that
	name (searchDlg, autocompleteDlg), and their main page ('#main') closes those dialogs. */
PrimeFaces.Mobile = PrimeFaces.Mobile || {
	navigate: function(to) {
		var pages = to === '#main' ? [ 'searchDlg', 'searchDlg_fltmat', 'autocompleteDlg' ] : [ to.substring(1) + 'Dlg' ];
		pages.forEach(function(page) {
			var dialog = PrimeFaces.widgets[page];
			if (dialog) {
				to === '#main' ? dialog.hide() : dialog.show();
			}
		});
	}
};
