/*
 * A view-scoped bean that opens a dialog showing the remote history of a table component.
 * showRemoteHistory takes a component key from the request, finds the component through
 * ComponentManager, keeps it in comp, then refreshes and opens the client dialog "historyDlg".
 * isShowRemoteHistory allows this only for a Matrix whose data is editable. getRemoteHistoryMatrix
 * builds a history FUN for the component's key, fetches a table through the gateway and wraps it
 * in a new, already loaded Matrix.
 */
package com.telbetix.history;

import com.telbetix.annotation.Current;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.data.ComponentManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;
import com.telbetix.ketchup.config.KetchupViewMode;
import com.telbetix.setup.wizard.SetupWizardUtils;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.TelbetixDataComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.UITelbetixTable;
import it.zenviro.comp.gui.Webup;
import it.zenviro.comp.matrix.Matrix;
import it.zenviro.loocup.connector.reader.SetupEntry;
import it.zenviro.transformer.table.TelbetixTable;

import java.io.Serializable;
import java.util.Map;

import javax.enterprise.inject.Instance;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.primefaces.context.RequestContext;

@Named
@ViewScoped
public class HistoryController implements Serializable {

	private static final long serialVersionUID = 1L;

	@Inject
	@Current
	protected Instance<Webup> webup;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private FunBuilder funBuilder;

	@Inject
	private Instance<ComponentManager> componentManager;

	/**
	 * Component whose history the dialog shows; it is replaced on each successful
	 * showRemoteHistory call.
	 */
	private TelbetixDataComponent comp;

	public TelbetixDataComponent getComp() {
		return comp;
	}

	public void setComp(TelbetixDataComponent comp) {
		this.comp = comp;
	}

	public Webup getWebup() {
		return webup.get();
	}

	public void showRemoteHistory() {
		Map<String, String> parameters = FacesContext.getCurrentInstance().getExternalContext()
				.getRequestParameterMap();
		String key = parameters.get("key");
		// The lookup result is cast straight to Matrix, so the key must name a Matrix component.
		Matrix comp = (Matrix) componentManager.get().getIdentifiableComponentByKey(key);

		// An unknown key leaves the previous comp in place and opens no dialog.
		if (comp == null) {
			return;
		}

		this.setComp(comp);
		RequestContext rc = RequestContext.getCurrentInstance();
		// The dialog is re-rendered before it is shown, so it displays the newly set comp and not
		// the previous one.
		rc.update("historyDlg");
		rc.execute("PF('historyDlg').show()");
	}

	public boolean isShowRemoteHistory(TelbetixUIComponent comp) {
		if (comp instanceof Matrix) {
			Matrix m = (Matrix) comp;
			return m.getEditableData();
		}

		return false;
	}

	public Matrix getRemoteHistoryMatrix(TelbetixUIComponent comp) {
		String fun = funBuilder.buildAsString(FunHelper.EXB_REMOTE_HISTORY, comp.getKey());
		TelbetixTable data = telbetixServiceGateway.get(TelbetixTable.class, new FUNParser().parse(fun), true);

		Matrix m = new Matrix();
		m.setCompViewMode(KetchupViewMode.KETCHUP);
		m.setData(new UITelbetixTable(data));
		m.setLoaded(true);
		m.setWebup(this.getWebup());
		// The default setup is computed only after data and webup are set on the new matrix.
		SetupEntry se = SetupWizardUtils.getSetupTempFromInUse(m);
		m.setDefaultSetup(se);

		return m;
	}
}
