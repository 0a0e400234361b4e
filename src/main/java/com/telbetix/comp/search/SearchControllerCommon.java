/*
 * Provides search-dialog helpers for input fields. The static getSrcTyp overloads read the Src
 * "Typ" extension attribute from a field, a cell or a column and reduce it to a lowercase search
 * type. getDialogSuffix turns that type into a dialog-name suffix. isScpQryChooser decides whether
 * a "fltmat" field with no FUN source gets a query chooser. getScpQryList fetches query lists
 * through the gateway and caches them per type and parameter in a lazily created map that lasts as
 * long as this view-scoped bean.
 */
package com.telbetix.comp.search;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;
import com.telbetix.fun.FunHelper;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.smeupobj.input.GraphComp;
import it.zenviro.transformer.smeupobj.input.InputField;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Column;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang.StringUtils;

@ViewScoped
@Named
public class SearchControllerCommon implements Serializable {
	private static final long serialVersionUID = 1L;

	@Inject
	private TelbetixServiceGateway telbetixServiceGateway;

	@Inject
	private FunBuilder funBuilder;

	private Map<String, List<TelbetixTreeNode>> scpQryList;

	public String getDialogSuffix(InputField field) {
		String typExt = getSrcTyp(field);
		// Example: type "FltMat" gives "_fltmat", while a blank or unrecognised type gives "" and
		// leaves the dialog name unchanged.
		return StringUtils.isNotBlank(typExt) ? "_" + typExt : "";
	}

	public static String getSrcTyp(InputField field) {
		String typExt = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue(), "Typ");

		return getSrcTyp(typExt);
	}

	public static String getSrcTyp(Cell cell) {
		String typExt = cell.getCellCmp().getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Typ");

		return getSrcTyp(typExt);
	}

	public static String getSrcTyp(Column column) {
		String typExt = column.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Typ");

		return getSrcTyp(typExt);
	}

	/**
	 * Matching is case-sensitive, so "fltmat" or "FLTMAT" fall through to "". Null or blank input
	 * also yields "", so callers never receive null.
	 */
	public static String getSrcTyp(String typExt) {
		if (StringUtils.isNotBlank(typExt)) {
			switch (typExt) {
			case "FltMat":
				return typExt.toLowerCase();
			case "TxtSpl":
				return typExt.toLowerCase();
			}
		}

		return "";
	}

	public List<TelbetixTreeNode> getScpQryList(TelbetixObject obj) {
		if (obj != null) {
			// The cache key is type followed by parameter: tipo "CN" with parametro "COL" gives
			// "CNCOL".
			String tp = obj.getTipo() + obj.getParametro();
			if (getScpQryList().get(tp) == null) {
				TelbetixTreeNode node = getTelbetixServiceGateway().get(TelbetixTreeNode.class,
						getFunBuilder().build(FunHelper.LST_SCP_QRY, tp));
				// A null response caches an empty list, so the gateway is not called again for
				// that key while the view lives.
				if (node != null)
					getScpQryList().put(tp, node.getRoot().getChildren());
				else
					getScpQryList().put(tp, new ArrayList<>());
			}
			return getScpQryList().get(tp);
		}

		// A null object gets a fresh empty list, which is not cached.
		return new ArrayList<>();
	}

	/**
	 * Returns true only when the field has an object, its search type is "fltmat", no FUN source
	 * is configured, and the Src "Qry" attribute is blank or "*ALL".
	 */
	public static boolean isScpQryChooser(InputField field, BasicTelbetixUIComponent comp) {
		if (field.getTelbetixObject() != null) {
			String srcTyp = getSrcTyp(field);

			boolean isSuppotedSrcType = srcTyp.equals("fltmat");

			if (isSuppotedSrcType) {
				boolean hasFun;
				// FLD components decide by their own fun. Any other component type checks the
				// field's Src-prefixed Tfk/Pfk pair first, then falls back to the field's plain
				// tfk/pfk.
				switch (comp.getComponentType()) {
				case FLD:
					hasFun = StringUtils.isNotEmpty(comp.getFun());
					break;
				default:
					String tfk = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Tfk");
					String pfk = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Pfk");
					hasFun = StringUtils.isNotBlank(tfk) && tfk.equalsIgnoreCase("FUN") && StringUtils.isNotBlank(pfk);

					if (!hasFun) {
						tfk = field.getTfk();
						pfk = field.getPfk();
						hasFun = StringUtils.isNotBlank(tfk) && tfk.equalsIgnoreCase("FUN") && StringUtils.isNotBlank(pfk);
					}

					break;
				}

				// A configured FUN source always suppresses the chooser, whatever the query
				// attribute says.
				if (hasFun) {
					return false;
				}

				String qry = field.getExtAttributeByName(GraphComp.SRC.getXmlAttributeValue() + "Qry");
				return StringUtils.isBlank(qry) || qry.equalsIgnoreCase("*ALL");
			}
		}

		return false;
	}

	public TelbetixServiceGateway getTelbetixServiceGateway() {
		return telbetixServiceGateway;
	}

	public FunBuilder getFunBuilder() {
		return funBuilder;
	}

	/**
	 * Created on first use. Because the bean is view-scoped, cached lists persist across requests
	 * within one view.
	 */
	public Map<String, List<TelbetixTreeNode>> getScpQryList() {
		if (this.scpQryList == null) {
			this.scpQryList = new HashMap<>();
		}
		return this.scpQryList;
	}
}
