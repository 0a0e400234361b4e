/*
 * Converts between a request string and a tree node for JSF. The string is parsed as an assignment
 * list, and its TPK, EXEC, TESTO and ROW entries fill the node. The reverse direction just uses
 * the object's toString.
 */
package com.telbetix.comp.tree;

import com.telbetix.interpreter.SyntaxException;
import com.telbetix.interpreter.assignments.AssigmentExecutor;
import com.telbetix.interpreter.assignments.AssignmentList;
import com.telbetix.interpreter.assignments.VariableAssignment;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.table.Row;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("stnConverter")
public class TelbetixTreeNodeConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		if (value != null) {
			try {
				// Null input skips parsing and yields null. A SyntaxException from this compile or
				// from the nested ROW compile is printed and also yields null, so callers get no
				// node rather than an exception.
				AssignmentList st = AssigmentExecutor.compile(value);
				VariableAssignment va = st.getAssignment("TPK");
				VariableAssignment vaExec = st.getAssignment("EXEC");
				VariableAssignment vaTesto = st.getAssignment("TESTO");
				TelbetixTreeNode n;
				if (va != null) {
					n = new TelbetixTreeNode(new TelbetixObject(va.getVariableValue().getValue()));
				} else {
					n = new TelbetixTreeNode();
				}
				// EXEC and TESTO are applied only when the node has a user object, so they are
				// dropped when it has none.
				if (n.getUserObject() != null) {
					if (vaExec != null) {
						n.getUserObject().setExec(vaExec.getVariableValue().getValue());
					}
					if (vaTesto != null) {
						n.getUserObject().setTesto(vaTesto.getVariableValue().getValue());
					}
				}
				VariableAssignment rowAssignment = st.getAssignment("ROW");
				if (rowAssignment != null) {
					// The ROW value is itself assignment syntax and is compiled again. Each
					// assignment becomes one cell keyed by its variable name, kept in source order
					// by the LinkedHashMap. An empty result leaves the node's row unset.
					AssignmentList rowValues = AssigmentExecutor.compile(rowAssignment.getVariableValue().getValue());
					Map<String, TelbetixObject> row = new LinkedHashMap<>();
					rowValues.getAssignments().forEach(assignment -> row.put(assignment.getVariableName().getValue(),
							new TelbetixObject(assignment.getVariableValue().getValue())));
					if (!row.isEmpty()) {
						n.setRow(new Row(row));
					}
				}
				return n;
			} catch (SyntaxException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object obj) {
		if (obj == null) {
			return "";
		}
		return obj.toString();
	}


}
