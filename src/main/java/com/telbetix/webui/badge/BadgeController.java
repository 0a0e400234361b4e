package com.telbetix.webui.badge;

import com.telbetix.webui.css.CSSStyleClassGenerator;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.matrix.Badge;
import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Cell;
import it.zenviro.transformer.table.Row;

import java.io.Serializable;
import java.util.List;

import javax.faces.view.ViewScoped;
import javax.inject.Named;

/**
 * Controller helper legato alla UI per la gestione dei Badge
 */
@ViewScoped
@Named
public class BadgeController implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Restituisce la lista dei badge di un oggetto
	 * @param ogg l'oggetto di cui si vogliono conoscere i badge
	 * @return la lista di bean a partire dalla configurazione del badge o null
	 */
	public static List<Badge> getBadges(TelbetixObject ogg) {
		// Only the fourth ";"-separated field of the code carries the badge configuration; split
		// with limit 4 keeps any further ";" inside that field, so "A;B;C;x;y" yields "x;y".
		return (ogg != null && ogg.objHasImageBadge()) 
				? BadgeHelper.extractBadges(ogg.getCodice().split(";", 4)[3])
				: null;
	}

	/**
	 * Restituisce la lista dei badge di una casella: presi dalla decode regole all'interno dell'oggetto
	 * @param colName il nome della colonna a cui appartiene la casella
	 * @param row la riga a cui appartiene la casella
	 * @return la lista di bean a partire dalla configurazione del badge o null
	 */
	public static List<Badge> getBoxBadges(String colName, Row row) {
		// A null column name, row or missing cell gives null rather than an empty list, so callers
		// must check for null.
		if (null != colName && null != row) {
			Cell cell = row.get(colName);
			if (null != cell){
				// Unlike getBadges, the whole object code is passed to the extractor, not one
				// field of it.
				return BadgeHelper.extractBadges(cell.getTelbetixObject().getCodice());
			}
		}	
		return null;
	}

	/**
	 * Determina la classe CSS di stile del badge attraverso la decode regole
	 * @param badge oggetto di riferimento da cui derivare il tipo di badge 
	 * @param comp componente da cui prendere il contesto (finestra) di decode stili (CGxxxxx)
	 * @param stylePrefix il prefisso da anteporre sulla proprietà di tipo di posizione del badge
	 * @return la classe CSS determinata
	 */
	public String getBadgeCssClass(Badge badge, TelbetixUIComponent comp, String stylePrefix) {
		String cssClass = "";

		// Colour and position are independent: either part may be absent, and with neither the
		// result is the empty string.
		if (badge.getCol() != null) {
			cssClass += CSSStyleClassGenerator.getSecureCellGClass(badge.getCol(), comp);
		}

		if (badge.getPos() != null) {
			// The leading space separates this class from the colour class; with no colour the
			// result starts with a space.
			cssClass += " " + stylePrefix + badge.getPos(); 
		}

		return cssClass;
	}

}
