/*
 * Changes the FUN behind a UI component, either by editing its text directly or by picking another
 * object. The view-scoped comp and newFun fields carry the target between calls: the entry points
 * set them, and onSubmit compares them and saves through the DAO for the component type. Object
 * changes build a Diesis from the first object of the parsed FUN with a blank code. That Diesis is
 * then either fired or handed to the DiesisController.
 */
package com.telbetix.comp;

import com.telbetix.annotation.Current;
import com.telbetix.cache.DecCache;
import com.telbetix.comp.api.ComponentDAO;
import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.comp.webup.dao.FunUtilityDAOImpl;
import com.telbetix.dynamism.DynamismManager;
import com.telbetix.fun.FunBuilder;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;
import com.telbetix.util.InpExuUtil;
import com.telbetix.webui.DiesisController;

import it.zenviro.cdi.workaround.CDIServiceLocator;
import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.ChangedFunEvent;
import it.zenviro.comp.gui.Diesis;
import it.zenviro.comp.gui.Webup;
import it.zenviro.dyn.Dynamism;
import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.io.Serializable;
import java.util.List;

import javax.enterprise.event.Event;
import javax.enterprise.event.Observes;
import javax.enterprise.inject.Instance;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

@Named
@ViewScoped
public class ChangeFunController implements Serializable {

	private static final long serialVersionUID = 1L;

	private TelbetixUIComponent comp;
	private String newFun;

	@Inject
	private Event<Diesis> completeFunEvent;

	@Inject
	private Instance<DynamismManager> dynamismManager;

	@Inject
	private DiesisController diesisController;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;
	
	@Inject
	private InpExuUtil inpExuUtil;
	
	@Inject @Current
	private Webup webup;
	
	@Inject
	private FunBuilder funBuilder;
	
	@Inject
	private FunUtilityDAO funUtilityDAO;
	
	@Inject
	private DecCache decCache;

	public void onSubmit() {
		if (newFun != null) {
			// Nothing is saved when the text is unchanged.
			if (!newFun.equals(getComp().getFun())) {
				comp.setFun(newFun);
				// The DAO is looked up through CDI from the component type's type literal, so each
				// component type is saved by its own DAO.
				ComponentDAO<TelbetixUIComponent> dao = CDIServiceLocator.createInstance(
						getComp().getComponentType().getTypeLiteral().getType());
				dao.update(getComp());
			}
		}
	}

	/**
	 * Metodo invocato da menu per cambiare solo la zona codice, ovvero cambiare
	 * direttamente l'fun
	 * 
	 * @param c
	 */
	public void changeFun(TelbetixUIComponent c) {
		setComp(c);
		newFun = c.getFun();
	}

	/**
	 * Riceve un ChangedFunEvent e applica il nuovo fun al componente
	 * (quello dell'evento, se presente)
	 * 
	 * @param ev evento con il nuovo fun
	 */
	public void changeFunRequested(@Observes ChangedFunEvent ev) {
		newFun = ev.getNewfun();
		if (null != ev.getComp()) {
			comp = ev.getComp();
		}
		onSubmit();
	}
	
	/**
	 * Metodo invocato da menu per cambiare tutto l'oggetto, ovvero aprire il
	 * wizard corretto per crearne uno nuovo
	 * 
	 * @param c
	 */
	public void changeObject(TelbetixUIComponent c) {
		setComp(c);
		newFun = c.getFun();
		FUN fun = new FUNParser().parse(newFun);
		Diesis d = new Diesis();
		// The Diesis is fired with execute off and the object code blanked, so listeners receive
		// the FUN with an empty object code.
		d.setExecute(false);
		d.setFun(fun);
		d.getObject().setCodice("");
		completeFunEvent.fire(d);
	}

	/**
	 * Cambia l'oggetto partendo da un altro oggetto della lista, delegando a
	 * ChangeFunUtils
	 * 
	 * @param c
	 */
	public void changeObjectFromList(TelbetixUIComponent c) {
		setComp(c);
		newFun = c.getFun();

		ChangeFunUtils.changeObjectFromList(c, dynamismManager.get());
	}

	public TelbetixUIComponent getComp() {
		return comp;
	}

	public void setComp(TelbetixUIComponent comp) {
		this.comp = comp;
	}

	public String getNewFun() {
		return newFun;
	}

	public void setNewFun(String newFun) {
		this.newFun = newFun;
	}

	public void prepareToChangeObject(TelbetixUIComponent c) {
	       if(c == null)
	            return;
	      setComp(c);
	      newFun = c.getFun();
	      Diesis d = new Diesis();
	      d.setExecute(false);
	      String diesisFun = c.getWebup().getFun();
	      // A Webup FUN containing # replaces the component's FUN as the one to parse, and only in
	      // that case is execute turned on.
	      if(diesisFun != null && diesisFun.contains("#")) {
	        newFun = diesisFun;
	        d.setExecute(true);
	      }
	      
	      FUN fun = new FUNParser().parse(newFun);
	      // Only the first object of the FUN is used; the original object is stored as is and the
	      // code is blanked on the clone.
	      TelbetixObject so = fun.getTelbetixObjs(0);
	      d.setFun(fun);
	      d.setOriginalObject(so);
	      d.setObject(so.clone());
	      d.getObject().setCodice("");
	      diesisController.setDiesis(d);
	  }
	
	 public String getTelbetixClassAsString(TelbetixUIComponent c) {
	       FUN fun = new FUNParser().parse(c.getFun());
	        TelbetixObject so = fun.getTelbetixObjs(0);
	        return so.getTelbetixClass().toString();
	    }
	
	public List<TelbetixObject> getChangeFunCombo(BasicTelbetixUIComponent c) {
		// Calling this getter also resets comp, newFun and the DiesisController's Diesis, so each
		// render of the combo repeats that preparation.
		prepareToChangeObject(c);
		return ChangeFunUtils.getChangeFunComboValues(c, telbetixServiceGateway, funBuilder);
	}

	
	private void addFirstItem(List<TelbetixObject> list) {
		TelbetixObject so = new TelbetixObject();
		so.setTesto("");
		list.add(0, so);
	}

	public void onSubmitChangedFun(BasicTelbetixUIComponent c) {
		if (null != c && null != c.getChangeFunComboValue() && null != c.getChangeFunComboValue().getExec()
				&& !"".equals(c.getChangeFunComboValue().getExec().trim())) {
			String funToExec = c.getChangeFunComboValue().getExec();
			dynamismManager.get().execute(new Dynamism(webup).exec(funToExec));
		}
	}
	
	public String getObjectCodeAndDesc(TelbetixObject telbetixObject) {
		
		if (telbetixObject!=null) {
			return inpExuUtil.getObjectCodeAndDesc(telbetixObject);
		}
		return "";
	}
	
	public String getObjectDec(TelbetixUIComponent comp) {
		String dec = "";
		String telbetixClass = getTelbetixClassAsString(comp);
		// When the first object's class text is empty, the empty string is returned without any
		// lookup.
		if (null != telbetixClass && !telbetixClass.isEmpty()) {
			TelbetixObject so = new TelbetixObject(telbetixClass);
			// The cache key is the login ID plus the object's canonical form; the cast requires
			// the injected DAO to be a FunUtilityDAOImpl, otherwise a ClassCastException is
			// thrown. On a cache miss the DAO is asked directly.
			dec = decCache.get(((FunUtilityDAOImpl) funUtilityDAO).getLoginModuleInfo().getID(), so.getCanonicalForm());
			if (null != decCache && null == dec) {
				dec = funUtilityDAO.getDec(so);
			}
		}
		return dec;
	}

	/**
	 * Package-private accessors let classes in this package read or replace the gateway that
	 * getChangeFunCombo passes to ChangeFunUtils.
	 */
	TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	void setTelbetixServiceGateway(TelbetixServiceGateway telbetixServiceGateway) {
		this.telbetixServiceGateway = telbetixServiceGateway;
	}

}
