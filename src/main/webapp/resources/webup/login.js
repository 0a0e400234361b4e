/* The login pages: the spinner of the login button, and the order and hiding of the modules, kept in the browser. */
var LOGIN_MODULES_KEY = 'webup.loginModules';

function showSpinner() {
	document.body.classList.add('loginBusy');
}

function hideSpinner() {
	document.body.classList.remove('loginBusy');
}

/* Keeps the modules' order and the hidden ones as the page shows them. */
function saveModulesOrder() {
	var names = function(attr) {
		return Array.prototype.map.call(document.querySelectorAll('[' + attr + ']'), function(e) {
			return e.getAttribute(attr);
		}).join(';');
	};
	localStorage.setItem(LOGIN_MODULES_KEY, JSON.stringify({ order: names('data-module'), hidden: names('data-hidden') }));
}

/* Run by the page (LoginController_01) once the modules change. */
function initialize() {
	saveModulesOrder();
}

/* Shows the modules in the order kept, without the hidden ones. */
window.addEventListener('load', function() {
	var saved = JSON.parse(localStorage.getItem(LOGIN_MODULES_KEY) || 'null');
	if (saved && window.applyModulesOrder) {
		applyModulesOrder([ { name: 'modulesOrder', value: saved.order }, { name: 'modulesHidden', value: saved.hidden } ]);
	}
});
