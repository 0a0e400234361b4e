/*
 * Serves a spotlight search field: each typed query becomes a "change" FUN built from the
 * spotlight's setup attributes. That FUN runs only if its program exists, and the returned table
 * is stored as the spotlight's hints. Running a command tries three steps in order: click
 * dynamisms, then an executable cell from a "confirm" FUN, then the session's default command
 * service. State is shared through the SpotLight object: its variables, hints table, search value
 * and executing flag. The session manager caches whether the default services exist.
 */
package com.telbetix.comp.spl;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.spl.dao.SpotLightDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.fun.FunHelper;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.user.LanguagesManager;
import com.telbetix.user.SessionManager;

import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.spl.SpotLight;
import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.SetupFieldType;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.table.TelbetixTable;
import it.zenviro.webapp.telbetix.model.dao.impl.conf.FUNProvider;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringUtils;

@Named("spotlightController")
@RequestScoped
public class SpotlightController extends ComponentController {

	@Inject
	private SpotLightDAO splDAO;

	/**
	 * Read through an overridable getter and replaceable through a protected setter.
	 */
	@Inject
	private TelbetixServiceGateway telbetixTableDataDAO;

	/**
	 * Supplies the application context for the CONAP setup and is the target of default-command
	 * dynamisms.
	 */
	@Inject
	@Current
	private Webup webup;

	@Inject
	private FUNProvider fp;

	@Inject
	private Instance<FunUtilityDAO> funUtilityDAO;

	@Inject
	private LanguagesManager languageManager;

	@Inject
	private SessionManager sessionManager;

	/**
	 * The lower-case text of each constant fills the call-type slot of the FUN template: CHANGE
	 * while typing, CONFIRM when executing.
	 */
	private enum FunType {
		CHANGE("change"), CONFIRM("confirm");

		private String type;

		FunType(String type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return type;
		}
	}

	/**
	 * A hook for subclasses. The base version passes the query through unchanged as the Tx
	 * variable.
	 */
	protected String getTxForAutocomplete(String query) {
		return query;
	}

	public List<Row> autocomplete(String query) {
		return autocomplete(getSpotLight(), query);
	}

	/**
	 * The current JSF component must carry the spotlight in its "spl" attribute.
	 */
	private SpotLight getSpotLight() {
		UIComponent component = UIComponent.getCurrentComponent(FacesContext.getCurrentInstance());

		return (SpotLight) component.getAttributes().get("spl");
	}

	protected List<Row> autocomplete(final SpotLight spl, String query) {
		// Set first, so the typed text is kept even when an early return skips the server call.
		spl.setSearchValue(query);

		// While executeCommand runs, executing is true and the hints table already stored is
		// reused as is.
		if (!spl.executing) {
			// Se lo spotlight sta eseguendo una riga non devo ricalcolare i suggerimenti.
			// Se le "(" non sono bilanciate dalle ")" la query e' incompleta e non
			// chiedo nulla al server
			if (StringUtils.countMatches(query, "(") != StringUtils.countMatches(query, ")")) {
				// For example, "ab(c" has one "(" and no ")", so this returns an empty list and
				// leaves the stored hints untouched.
				return new ArrayList<>();
			}

			spl.getVariables().put("Tx", getTxForAutocomplete(query));
			spl.getVariables().put("Str", getSplService(spl).equals("B£SER_46") ? query.toUpperCase() : query);
			String fun = getSpotlightFun(spl, query, FunType.CHANGE);
			FUNParser fp = new FUNParser();
			FUN f = fp.parse(fun);
			String programma = f.getFunzione().trim();
			// A blank or missing program yields no hints and no server call.
			if (!programCanBeCalled(programma)) {
				return new ArrayList<>();
			}

			fun = getSplDAO().adjustFun(f, spl);

			// Evaluated after Tx and Str were put into the variables, so the FUN expressions can
			// refer to them.
			fun = spl.evaluateExpression(fun);
			fun = AssigmentExecutor.addToSetupSetup(fun, "CONAP", getWebup().getApplicationContext());

			// The string changed after the first parse, so it is parsed again before calling the
			// gateway.
			FUN f1 = new FUNParser().parse(fun);
			TelbetixTable st = getTelbetixServiceGateway().get(TelbetixTable.class, f1);

			spl.setHintsTable(st);
		}

		if (null == spl.getHintsTable()) {
			return new ArrayList<>();
		}

		// Rows that have a cell in the exe column are hidden from the suggestions. With no setup,
		// that column is "Exe".
		return spl.getHintsTable().getRows().stream().filter(row -> row.get(getHintsExe(spl)) == null)
				.collect(Collectors.toList());
	}

	/**
	 * The method defaults to "SPL" and the other setup values to empty. Parentheses in the query
	 * become *{* and *}*, so "a(b)" is sent as "a*{*b*}*".
	 */
	private String getSpotlightFun(SpotLight spl, String query, FunType type) {
		String fun = null;

		// ora ricavo servizio, metodo, oggetti e parametri dai setup.
		String splService = getSplService(spl);
		String splMet = spl.existsAndNotEmptyAttr(SetupFieldType.SPL_MET)
				? spl.getAttrValue(SetupFieldType.SPL_MET)
				: "SPL";
		String splObj = spl.existsAndNotEmptyAttr(SetupFieldType.SPL_OBJ) ? spl.getAttrValue(SetupFieldType.SPL_OBJ)
				: "";
		String splPar = spl.existsAndNotEmptyAttr(SetupFieldType.SPL_PAR) ? spl.getAttrValue(SetupFieldType.SPL_PAR)
				: "";
		String splOgg = spl.existsAndNotEmptyAttr(SetupFieldType.SPL_OGG) ? spl.getAttrValue(SetupFieldType.SPL_OGG)
				: "";
		String splInp = spl.existsAndNotEmptyAttr(SetupFieldType.SPL_INPUT) ? spl.getAttrValue(SetupFieldType.SPL_INPUT)
				: "";
		// ..... e l'eventuale query
		String encodedQuery = query.replace("(", "*{*").replace(")", "*}*");
		// infine, costruisco la mia chiamata
		fun = MessageFormat.format(FunHelper.SPL_FUN.getFun(), splService, splMet, splObj, splPar, type.toString(),
				encodedQuery, splOgg, splInp);
		return fun;
	}

	/**
	 * Null or blank names give false. For LOCSPL_01 the first lookup is stored in the session
	 * manager (null means not yet checked) and reused. Any other program is looked up on every
	 * call.
	 */
	private boolean programCanBeCalled(String programma) {
		if (programma != null && !programma.trim().isEmpty()) {
			if ("LOCSPL_01".equals(programma)) {
				if (sessionManager.getSplDefaultServiceExists() == null) {
					sessionManager.setSplDefaultServiceExists(
							getFunUtilityDAO().existsObject(new TelbetixObject("OJ;*PGM;" + programma)));
				}
				return sessionManager.getSplDefaultServiceExists();
			} else {
				return getFunUtilityDAO().existsObject(new TelbetixObject("OJ;*PGM;" + programma));
			}
		}
		return false;
	}

	/**
	 * Runs only if at least one "click" dynamism exists. The "*ALL" and "defaultevent" dynamisms
	 * are then added, and each one gets the command as K1 and Tx. Returning true stops
	 * executeCommand from trying further steps.
	 */
	private boolean executeDefaultDynamism(final SpotLight spotlight, final String command) {
		List<Dynamism> clickDyn = spotlight.getDynamisms("click");
		if (!clickDyn.isEmpty()) {
			clickDyn.addAll(spotlight.getDynamisms("*ALL"));
			clickDyn.addAll(spotlight.getDynamisms("defaultevent"));
			for (Dynamism dyn : clickDyn) {
				dyn.getImplicitVariables().put("T1", "J1");
				dyn.getImplicitVariables().put("P1", "STR");
				dyn.getImplicitVariables().put("K1", command);
				dyn.getImplicitVariables().put("Tx", command);
				getDynamismManager().execute(dyn);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Issues a CONFIRM call and finds the first row whose exe cell has a non-blank code. That code
	 * is run as a dynamism with Str set. Returns false if the table has no exe column or no such
	 * row.
	 */
	private boolean executeFunInExeCol(final SpotLight spotlight, final String command) {
		String fun = getSpotlightFun(spotlight, command, FunType.CONFIRM);
		spotlight.getVariables().put("Str", getSplService(spotlight).equals("B£SER_46") ? command.toUpperCase() : command);
		fun = spotlight.evaluateExpression(fun);
		FUN f1 = new FUNParser().parse(fun);
		TelbetixTable st = getTelbetixServiceGateway().get(TelbetixTable.class, f1);
		// qui verifico  che la tabella  abbia i requisiti per potere eseguire la fun nella exe_col, altrimenti
		// proseguo
		Column c = st.getColumnByName(getHintsExe(spotlight));
		if (c != null) {
			for (Row row : st.getRows()) {
				// Keys are matched case-insensitively, so a cell named "EXE" still matches the
				// default "Exe".
				Map.Entry<String, Cell> exeCell = row.entrySet().stream()
				.filter(entry -> entry.getKey().equalsIgnoreCase(getHintsExe(spotlight))).findFirst().orElse(null);
				if (exeCell != null) {
					String exeFun = exeCell.getValue().getTelbetixObject().getCodice();
					if (!exeFun.trim().isEmpty()) {
						Dynamism d = new Dynamism(spotlight);
						d.getImplicitVariables().put("Str", getSplService(spotlight).equals("B£SER_46") ? command.toUpperCase() : command);
						getDynamismManager().execute(d.exec(exeFun));
						return true;
					}
				}
			}
		}
		return false;
	}

	public void executeCommand(final SpotLight spotlight) {
		if (spotlight != null) {
			try {
				// Stops autocomplete calls made during execution from fetching new hints. The
				// finally block clears the flag even when a step throws.
				spotlight.executing = true;
				final String command = spotlight.getCurrentTelbetixObject().getCodice();
				// Provo prima le dinamiche sullo spotlight
				if (!executeDefaultDynamism(spotlight, command)) {
					// A null or empty code skips the exe-column and default-command steps.
					if (command != null && command.length() > 0) {
						// altrimenti verifico se c'e' una exe nella riga e la metto in esecuzione se trovata, altrimenti
						// eseguo il default command
						if (!executeFunInExeCol(spotlight, command)) {
							executeDefaultCommand(command);
						}
					}
				}
			} finally {
				spotlight.executing = false;
			}
		}
	}

	/**
	 * Warns through the "msg" client id, with localised title and text, when no default command
	 * service is flagged or the service returns no dynamism. Otherwise the returned dynamism runs
	 * against the current Webup.
	 */
	public void executeDefaultCommand(final String searchString) {
		if (searchString != null) {
			String dyn = null;
			if (sessionManager.getSplDefaultCmdServiceExists()) {
				dyn = getFunUtilityDAO().executeDefaultSpotlightCommand(searchString,
						sessionManager.getSplDefaultCmdService());
			}
			if (dyn == null) {
				FacesContext.getCurrentInstance().addMessage("msg",
						new FacesMessage(FacesMessage.SEVERITY_WARN, getLanguageManager().getString("WEB.0021", "Avviso"),
						getLanguageManager().getString("WEB.0022", "Esecuzione comando non riuscita")));
			} else {
				getDynamismManager().execute(new Dynamism(getWebup()).exec(dyn));
			}
		}
	}

	public FUNProvider getFp() {
		return fp;
	}

	public FunUtilityDAO getFunUtilityDAO() {
		// The DAO is resolved from the Instance on every call.
		return funUtilityDAO.get();
	}

	public LanguagesManager getLanguageManager() {
		return languageManager;
	}

	private SpotLightDAO getSplDAO() {
		return splDAO;
	}

	private Webup getWebup() {
		return webup;
	}

	/**
	 * The row value must be set. Each of its cell codes is copied into the variables under its
	 * column key, and then Tx is set from the current object's code.
	 */
	public void saveVariables(final SpotLight spl) {
		spl.getRowValue().entrySet().stream().forEach(entry -> spl.getVariables().put(entry.getKey(),
				entry.getValue().getTelbetixObject().getCodice()));
		spl.getVariables().put("Tx", getTxForAutocomplete(spl.getCurrentTelbetixObject().getCodice()));
	}

	protected TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixTableDataDAO;
	}

	protected void setTelbetixTableDataDAO(TelbetixServiceGateway telbetixTableDataDAO) {
		this.telbetixTableDataDAO = telbetixTableDataDAO;
	}

	public String getHintsOut(final SpotLight spl) {
		return spl.getHintsOut();
	}

	public String getHintsExe(final SpotLight spl) {
		return spl.existsAndNotEmptyAttr(SetupFieldType.SPL_EXE_COL)
				? spl.getAttrValue(SetupFieldType.SPL_EXE_COL)
				: "Exe";
	}

	/**
	 * Defaults to LOCSPL_01, the program whose existence check is cached per session.
	 */
	public String getSplService(final SpotLight spl) {
		return spl.existsAndNotEmptyAttr(SetupFieldType.SPL_SERVICE)
				? spl.getAttrValue(SetupFieldType.SPL_SERVICE)
				: "LOCSPL_01";
	}

}
