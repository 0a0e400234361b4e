/*
 * Holds one tag cloud entry: it keeps the source row so selection can feed that row to dynamisms,
 * and its numeric weight for the ratings classifier. The label comes from the label column's text,
 * or from its code when the text is null or blank. The URL is fixed at "#", and strength starts at
 * 0 until the classifier sets it.
 */
package com.telbetix.comp.tcl;

import com.telbetix.util.ratings.WeightedObject;

import it.zenviro.transformer.table.Row;

import org.primefaces.model.tagcloud.DefaultTagCloudItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TelbetixTagCloudItem extends DefaultTagCloudItem implements WeightedObject {
    private static final Logger LOGGER = LoggerFactory.getLogger(TelbetixTagCloudItem.class);
    private static final long serialVersionUID = 1L;
	
	private double weight;
	private Row row;
	
	/**
	 * The weight is read once here, so later changes to the row do not change it; a weight cell
	 * that is not numeric fails during construction.
	 */
	public TelbetixTagCloudItem(Row row, String labelColumn, String weigthColumn) {
		super(getTextDisplayed(row, labelColumn), "#", 0);
		this.weight = row.get(weigthColumn).getTelbetixObject().asNumber().doubleValue();
		this.row = row;
	}
	
	@Override
	public double getWeight() {
		return weight;
	}
	
	@Override
	public void setWeight(double weight) {
		this.weight = weight;
	}
	
	public Row getRow() {
		return row;
	}
	
	public void setRow(Row row) {
		this.row = row;
	}
	
	/**
	 * Blank text falls back to the code: text "  " with code "A1" displays "A1". If both are
	 * missing, the label is null.
	 */
	private static String getTextDisplayed(Row row, String labelColumn) {
		String text = row.get(labelColumn).getTelbetixObject().getTesto();
		String code = row.get(labelColumn).getTelbetixObject().getCodice();
		
		return ((text!=null && !text.trim().equals("")) ? text: code);
	}
}
