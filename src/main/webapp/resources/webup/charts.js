/* Scripts of the chart fragments: export of a chart as an image, the rows of a reloading chart,
   the Gantt chart. */

/* Posts the parameters to the URL as a form (the page's own form is left alone). */
function postParams(url, params) {
	var f = document.createElement('form');
	f.method = 'post';
	f.action = url;
	for (var name in params) {
		var i = document.createElement('input');
		i.type = 'hidden';
		i.name = name;
		i.value = params[name];
		f.appendChild(i);
	}
	document.body.appendChild(f);
	f.submit();
	document.body.removeChild(f);
}

/* Gives a chart's configuration the objects the assignments of its extender go into; a chart
   without rows is drawn empty. */
function prepareChartCfg(cfg) {
	['seriesDefaults', 'legend', 'cursor', 'axesDefaults', 'highlighter', 'axes', 'grid'].forEach(function(k) { cfg[k] = cfg[k] || {}; });
	['rendererOptions', 'pointLabels', 'trendline'].forEach(function(k) { cfg.seriesDefaults[k] = cfg.seriesDefaults[k] || {}; });
	['xaxis', 'yaxis'].forEach(function(k) {
		cfg.axes[k] = cfg.axes[k] || {};
		cfg.axes[k].tickOptions = cfg.axes[k].tickOptions || {};
	});
	cfg.noDataIndicator = {show: true, indicator: ''};
	if (typeof cfg.title !== 'object') {
		cfg.title = cfg.title ? {text: cfg.title} : {};
	}
}

/* Downloads the chart of that widget as a PNG (/views/imageExport). */
function exportChart(widgetVar, contextPath) {
	postParams(contextPath + '/views/imageExport', {type: 'CHA', dataImage: PF(widgetVar).exportAsImage().src});
}

/* Gives the chart of that key the rows [axis, value of each series] and draws it again. */
function replaceChartRows(key, rows) {
	var w = PF('chart_' + key);
	if (!w || !w.plot) {
		return;
	}
	w.plot.series.forEach(function(s, i) {
		s.data = rows.map(function(r, j) { return [j + 1, r[i + 1]]; });
	});
	w.plot.replot({resetAxes: true});
}

/* Stops the timer of a chart taken off the page. */
function onChartRemove(key, interval) {
	clearInterval(interval);
}

/* Draws the tasks (label, start and end yyyy-MM-dd, progress) as bars over the days they span. */
function drawGantt(id, tasks) {
	var el = document.getElementById(id);
	if (!el) {
		return;
	}
	var day = 86400000, min = Infinity, max = -Infinity;
	tasks.forEach(function(t) {
		t.s = Date.parse(t.start);
		t.e = Date.parse(t.end) + day;
		min = Math.min(min, t.s);
		max = Math.max(max, t.e);
	});
	var html = '';
	tasks.forEach(function(t) {
		var left = 100 * (t.s - min) / (max - min), width = 100 * (t.e - t.s) / (max - min);
		html += '<div class="gnt-task" style="display: flex; margin: 2px 0"><span style="width: 30%">' + $('<span/>').text(t.label).html()
			+ '</span><span style="position: relative; width: 70%; background: #eee"><span title="' + t.start + ' - ' + t.end
			+ '" style="position: absolute; left: ' + left + '%; width: ' + width + '%; height: 100%; background: #3498db">'
			+ '<span style="display: block; height: 100%; width: ' + t.progress + '%; background: #2c6e99"></span></span></span></div>';
	});
	el.innerHTML = html;
	$(el).children('.gnt-task').each(function(row) {
		$(this).on('click', function() {
			window[id + '_select']([{name: 'key', value: id.substring(4)}, {name: 'row', value: row}]);
		});
	});
}

/* Sends the start and end date (yyyy-MM-dd) of the planner row of that input to the remote command. */
function plnDates(command, input, params) {
	var dates = $(input).closest('tr').find('.pln-date');
	command(params.concat([{name: 'startDate', value: dates.eq(0).val()}, {name: 'endDate', value: dates.eq(1).val()}]));
}
