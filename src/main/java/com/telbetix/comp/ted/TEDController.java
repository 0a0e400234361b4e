/*
 * Serves the TED editor component. Saving stores the content through the DAO, then runs the
 * matching dynamisms and fires a slider panel update event. TEDMessage events are turned into JSF
 * messages attached to the component key plus a suffix. It also decides read-only state from user
 * levels, and builds the toolbar formats and the JSON options for the markdown editor.
 */
package com.telbetix.comp.ted;

import com.telbetix.annotation.LooVar;
import com.telbetix.comp.api.ComponentController;
import com.telbetix.comp.ted.dao.TEDDAO;
import com.telbetix.field.GraphCompController;
import com.telbetix.field.edt.EdtFormat;
import com.telbetix.gui.SliderPanelUpdatedEvent;
import com.telbetix.interpreter.VariableContext;
import com.telbetix.user.SessionManager;
import com.telbetix.webup.config.WebUPConfig;

import it.zenviro.dyn.Dynamism;
import it.zenviro.setup.SetupFieldType;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.enterprise.inject.Model;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.json.Json;
import javax.json.JsonObject;

@Model
public class TEDController extends ComponentController {

	@Inject
	private TEDDAO teddao;
	
	@Inject
	private WebUPConfig webUPConfig;
	
	@Inject
	@LooVar
	protected Instance<VariableContext> looVarContext;

	@Inject
	private SessionManager sessionManager;
	
	@Inject
	private Event<SliderPanelUpdatedEvent> sliderPanelUpdatedEvent;
	
	/**
	 * Appended to the component key to form the client id that receives JSF messages for that
	 * editor.
	 */
	private static final String ID_SUFFIX = "_ted_edit";
	
	/**
	 * Dynamisms run only after the DAO save returns; if save throws, none run and no slider event
	 * fires.
	 */
	public void save(TED comp) {
		getTEDDAO().save(comp);
		executeDyns(comp);
	}

	public void open(TED comp) {
		getTEDDAO().open(comp);
	}

	TEDDAO getTEDDAO() {
		return teddao;
	}

	/**
	 * Package-private accessor pair that lets the DAO be replaced without injection.
	 */
	void setTEDDAO(TEDDAO teddao) {
		this.teddao = teddao;
	}

	/**
	 * Only ERROR_SAVING_MESSAGE maps to error severity; every other type is shown as info.
	 */
	private static FacesMessage.Severity from(TEDMessage.Type type) {
		switch (type) {
		case ERROR_SAVING_MESSAGE:
			return FacesMessage.SEVERITY_ERROR;
		default:
			return FacesMessage.SEVERITY_INFO;
		}
	}

	void onMessage(@Observes TEDMessage m) {
		FacesContext facesContext = FacesContext.getCurrentInstance();
		facesContext.addMessage(m.getComponent().getKey() + ID_SUFFIX, new FacesMessage(from(m.getType()), m.getText(), null));
	}
	
	/**
	 * Read-only when there is no variable context, no configured editor level, or when the editor
	 * level is above the user's. For example, user "3" and editor "5" gives 5 > 3, so read-only.
	 * An empty user level counts as -1, so an empty editor level (0) still makes it read-only.
	 * Non-numeric levels throw NumberFormatException.
	 */
	public boolean isReadOnlyCauseOfUsrlvl() {
		boolean readOnly = false;
		
		VariableContext vc = looVarContext.get();
		
		if (null != vc && null != webUPConfig.getEditorUsrlvl()) {
			int userUsrlvl = -1;
			int editorUsrlvl = 0;
			
			String userlevel = vc.get("*usrlvl");
			if (null != userlevel && !"".equals(userlevel)) {
				userUsrlvl = Integer.valueOf(userlevel);
			}
			
			String editorUserlevel = webUPConfig.getEditorUsrlvl();
			// Null was already excluded by the outer check, so only the empty string needs
			// handling here.
			if (!"".equals(editorUserlevel)) {
				editorUsrlvl = Integer.valueOf(editorUserlevel);
			}
			
			if (editorUsrlvl > userUsrlvl ) {
				readOnly = true;
			}
			
		} else {
			//No variable context or no editor user level configured
			readOnly = true;
		}
		
		
		return readOnly;
	}

	public boolean isNotAValidMember(TED ted) {
		return ted.isNotAValidMember();
	}

	public static List<EdtFormat> getTedFormats(TED comp) {
		// Read-only editors get no toolbar formats at all, whatever the template says.
		if (comp.isReadOnly()) {
			return new ArrayList<EdtFormat>();
		}

		String resolvedTedToolbar = comp.getResolvedAttrValue(SetupFieldType.TED_TOOLBAR_TEMPLATE);

		// Sostituisco il separatore grafico "|" con uno spazio
		if (null != resolvedTedToolbar && resolvedTedToolbar.contains("|")) {
			resolvedTedToolbar = resolvedTedToolbar.replace("|", " ");
		}

		return GraphCompController.retrieveFormats(resolvedTedToolbar);
	}

	public LinkedList<HistoryItem> getHistory(TED comp) {
		return comp.getHistory();
	}

	public String getMarkDownOptions(TED component) {
		// The editor is disabled on mobile sessions as well as when read-only; null content
		// becomes an empty initial value.
		JsonObject json = Json.createObjectBuilder().add("disabled", sessionManager.isMobile() || component.isReadOnly())
				.add("initialValue", component.getContent() != null ? component.getContent() : "")
				.add("startInEditMode", component.isStartInEditMode()).build();

		return json.toString();
	}
	
	private void executeDyns(TED tedComp) {
		List<Dynamism> dyns = new LinkedList<>();
		// Click dynamisms are included only when no update program is set. Update, *ALL and
		// defaultevent dynamisms always run, in that order after Click.
		if (null == tedComp.getUpdPgm() || tedComp.getUpdPgm().isEmpty()) {
			dyns.addAll(tedComp.getDynamisms("Click"));
		}
		dyns.addAll(tedComp.getDynamisms("Update"));
		dyns.addAll(tedComp.getDynamisms("*ALL"));
		dyns.addAll(tedComp.getDynamisms("defaultevent"));
		dyns.forEach(d -> getDynamismManager().execute(d));

		// Notify slider panel update
		sliderPanelUpdatedEvent.fire(new SliderPanelUpdatedEvent());
	}
	
}
