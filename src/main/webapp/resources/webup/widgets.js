/* Scripts of the widgets' fragments and dialogs, called by their controllers. */

/** Stops the timer of the countdown of that key (its component left the page). */
function destroyTelbetixCountdown(key) {
	var widget = PrimeFaces.widgets['cnd_' + String(key).replace(/[^A-Za-z0-9_-]/g, '_')];
	if (widget) {
		widget.stop();
	}
}

/** Fits the map of that key to its markers. */
function fitBounds(key) {
	var widget = PrimeFaces.widgets['geo_' + key];
	if (widget && window.google) {
		var bounds = new google.maps.LatLngBounds();
		(widget.cfg.markers || []).forEach(function(m) {
			bounds.extend(m.getPosition());
		});
		widget.getMap().fitBounds(bounds);
	}
}

/** Opens a URL from the mobile app's container (its own window), else in the browser. */
function openWindowCustomFunction(url, target, features) {
	window.open(url, target, features);
}

/** Offers data given in the page as a file to save. */
function openFileUsingEmbeddedData(name, data) {
	var link = document.createElement('a');
	link.href = URL.createObjectURL(new Blob([typeof data === 'string' ? data : JSON.stringify(data)]));
	link.download = name;
	link.click();
}

/** The frame of the dialog was loaded again. */
function onIframeLoad() {
	document.querySelectorAll('.webup-ifl').forEach(function(f) {
		f.style.height = '80vh';
	});
}
