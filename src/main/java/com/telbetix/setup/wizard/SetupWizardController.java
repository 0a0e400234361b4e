/*
 * Drives a component's setup wizard and the saving and deleting of its user setup. setupWizard has
 * the DAO load a SetupWizard, stores it on the current Webup and opens the dialog. The confirm
 * button, dispatched by onKetchupBtnClicked, reaches onSetupSubmit, which has the DAO apply the
 * wizard and hides the dialog. saveUserSetup and deleteUserSetup run commands built from FunHelper
 * templates through the DynamismManager, then change the component's in-memory Setup to match
 * under the entry named "**". Each method that changes the setup fires the data-update event.
 */
package com.telbetix.setup.wizard;

import com.telbetix.annotation.Current;
import com.telbetix.data.DataUpdate;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.user.LanguagesManager;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.inputpanel.InputPanel;
import it.zenviro.data.IdentifiableComponent;
import it.zenviro.dyn.Dynamism;
import it.zenviro.loocup.connector.reader.Setup;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.InputButton;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.context.FacesContext;
import javax.inject.Inject;

import org.primefaces.context.RequestContext;

@Model
public class SetupWizardController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Going through Instance resolves the DynamismManager at each get() call instead of at
	 * injection time.
	 */
	@Inject
	private Instance<DynamismManager> dynamismManagerInstance;

	@Inject
	private LanguagesManager lm;

	@Inject
	@DataUpdate
	private Event<IdentifiableComponent> dataUpdateEvent;

	Event<IdentifiableComponent> getDataUpdateEvent() {
		return dataUpdateEvent;
	}

	@Inject
	@Current
	private Webup webup;

	@Inject
	private SetupWizardDAO swDAO;

	@Inject
	private FunBuilder funBuilder;
	
	public SetupWizardDAO getSwDAO() {
		return swDAO;
	}

	Webup getWebup() {
		return webup;
	}

	/**
	 * Makes sure the component has a Setup, then sends the XML of the entry with the component
	 * type and context through the SETUP_SEND template.
	 */
	private boolean sendUserSetup(BasicTelbetixUIComponent comp, String setupContext, String xmlSetupEntry) {

		if (null == comp.getSetup()) {
			comp.setSetup(new Setup());
		}

		if (null != comp.getSetup()) {

			String cmd = funBuilder.buildAsString(FunHelper.SETUP_SEND, comp.getComponentType().toString(), setupContext, xmlSetupEntry);
			dynamismManagerInstance.get().execute(new Dynamism(comp.getWebup()).exec(cmd));

			return true;
		}

		return false;
	}

	/**
	 * Picks the entry to persist in this order: the component's default entry for its setup key,
	 * else the entry named Setup.DEFAULT_NAME, else the first non-default entry if that one is
	 * missing or has no attributes.
	 */
	public void saveUserSetup(BasicTelbetixUIComponent comp) {

		SetupEntry setupToSave = null;
		if(comp.getDefaultSetup()!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())!=null) {
			setupToSave = comp.getDefaultSetup().get(comp.getComponentType().getSetupKey());
		} else if (null != comp.getSetup()) {

			List<SetupEntry> allEntries = comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey());

			setupToSave = Setup.getSetupEntryByName(allEntries, Setup.DEFAULT_NAME);
			if (null == setupToSave || setupToSave.getAttributes().isEmpty()) {
				setupToSave = Setup.getFirstNotDefault(allEntries);
			}
		}

		if (null != setupToSave) {

			String setupContext = comp.getUserSetupContext();

			// The save command runs only after the send step reports success, and both use the
			// same setup context.
			if (sendUserSetup(comp, setupContext, setupToSave.toXml(comp.getComponentType().toString()))) {

				String cmd = MessageFormat.format(FunHelper.SETUP_SAVE.getFun(), comp.getComponentType().toString(), setupContext, comp.getComponentType().toString());
				dynamismManagerInstance.get().execute(new Dynamism(comp.getWebup()).exec(cmd));

				// The local "**" entry is brought in line with what was just saved, so later
				// lookups of the user setup see the new attributes.
				SetupEntry userSetup = Setup.getSetupEntryByName(comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()), "**");

				if (null != userSetup) {
					// Clearing happens only for a different object; if "**" is itself the saved
					// entry, clearing would wipe the attributes about to be copied.
					if (userSetup != setupToSave) {
						userSetup.getAttributes().clear();
					}
				} else {
					userSetup = new SetupEntry("**");
					comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()).add(userSetup);
				}

				if (userSetup != setupToSave) {
					userSetup.getAttributes().putAll(setupToSave.getAttributes());
				}

				comp.setDefaultSetup(userSetup);

				// A temporary entry is dropped once its attributes live in "**", so the key is not
				// left with two copies.
				if (setupToSave.isTempSetup()) {
					comp.getSetup().removeSetupEntry(comp.getComponentType().getSetupKey(),setupToSave);
				}

				getDataUpdateEvent().fire(comp);
			}
		}
	}

	/**
	 * Does nothing unless an entry named "**" exists; otherwise sends SETUP_DEL and then removes
	 * that entry locally.
	 */
	public void deleteUserSetup(BasicTelbetixUIComponent comp) {

		if (null != comp.getSetup()) {

			SetupEntry userSetup = Setup.getSetupEntryByName(comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()), "**");

			if (null != userSetup) {

				String setupContext = comp.getUserSetupContext();

				String cmd = MessageFormat.format(FunHelper.SETUP_DEL.getFun(), comp.getComponentType().toString(), setupContext, comp.getComponentType().toString());
				dynamismManagerInstance.get().execute(new Dynamism(comp.getWebup()).exec(cmd));

				// The default is removed only when it is that same object, so a default that
				// points at another entry stays in place.
				if(comp.getDefaultSetup()!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())==userSetup) {
					comp.getDefaultSetup().remove(comp.getComponentType().getSetupKey());
				}

				comp.getSetup().removeSetupEntry(comp.getComponentType().getSetupKey(),userSetup);

				getDataUpdateEvent().fire(comp);
			}
		}
	}

	/**
	 * Toglie un setup temporaneo dal componente.
	 * 
	 * @param comp
	 */
	public void deleteTempSetup(BasicTelbetixUIComponent comp) {
		if (null != comp.getSetup()) {
			// Unlike deleteUserSetup, no command is sent; the temporary entry is only removed from
			// the component's local Setup.
			SetupEntry tempSetup = Setup.getSetupEntryByName(comp.getSetup().getAllSetupEntries(comp.getComponentType().getSetupKey()), "\u00a7__TMP_SETUP__\u00a7");
			if (null != tempSetup) {
				if(comp.getDefaultSetup()!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())!=null && comp.getDefaultSetup().get(comp.getComponentType().getSetupKey())==tempSetup) {
					comp.getDefaultSetup().remove(comp.getComponentType().getSetupKey());
				}
				comp.getSetup().removeSetupEntry(comp.getComponentType().getSetupKey(),tempSetup);
				getDataUpdateEvent().fire(comp);
			}
		}
	}

	public void setupWizard(BasicTelbetixUIComponent comp) {

		// The DAO fills the wizard's panel before it is published on Webup, so the dialog never
		// renders a half-loaded wizard.
		SetupWizard sw = new SetupWizard(comp);
		getSwDAO().load(sw);
		getWebup().setSetupWizard(sw);
		RequestContext rc = RequestContext.getCurrentInstance();
		rc.execute("PF('setupWizardDlg').show()");
		rc.update("setupWizardDialog");

	}

	/**
	 * Applica il setup
	 */
	public void onSetupSubmit() {
		// Depends on setupWizard having stored the wizard earlier; with none stored, applySetup
		// receives null.
		SetupWizard sw = getWebup().getSetupWizard();
		getSwDAO().applySetup(sw);

		RequestContext.getCurrentInstance().execute("PF('setupWizardDlg').hide()");
	}

	/**
	 * Always returns exactly one confirm button. Its label is the panel's confirm label when that
	 * is not blank, else the localized WEB.0001 text with "Conferma" as fallback; a label of "  "
	 * trims to empty and falls back.
	 */
	public List<InputButton> getCommands(InputPanel inputPanel) {

		List<InputButton> commands = new ArrayList<>();

		// The switch in onKetchupBtnClicked compares the button's code with "confirmButton", so
		// this object has to yield that code.
		TelbetixObject so = new TelbetixObject(";;confirmButton");
		so.setI("J1;KEY;SAVE");
		String confirmLabel = inputPanel.getConfirmLabel();
		String label = confirmLabel != null && !confirmLabel.trim().equals("") ? confirmLabel : lm.getString("WEB.0001", "Conferma");
		so.setTesto(label);
		InputButton b = new InputButton();
		b.setTelbetixObject(so);

		commands.add(b);

		return commands;
	}

	public void onKetchupBtnClicked() {

		// A request without an "index" parameter is ignored.
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext().getRequestParameterMap();
		String index = parameters.get("index");

		if (index == null)
			return;

		InputPanel comp = getWebup().getSetupWizard().getInp();
		// The list is rebuilt with getCommands, so the posted index refers to the same order the
		// buttons are built in.
		List<InputButton> buttons = getCommands(comp);

		// Only index 0 exists here; any other number throws IndexOutOfBoundsException, and a
		// non-numeric value throws NumberFormatException.
		int i = Integer.valueOf(index);
		InputButton btn = buttons.get(i);

		switch (btn.getTelbetixObject().getCodice()) {
		case "confirmButton":
			onSetupSubmit();
			break;

		default:
			break;
		}

	}
}
