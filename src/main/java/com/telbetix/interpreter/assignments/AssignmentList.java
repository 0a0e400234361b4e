package com.telbetix.interpreter.assignments;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The assignments of a text, in order.
 */
public class AssignmentList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The list is handed out live, and compile fills it through getAssignments.
	 */
	private final List<VariableAssignment> assignments = new ArrayList<>();

	public List<VariableAssignment> getAssignments() {
		return assignments;
	}

	/** The first assignment of that name; null when absent. */
	public VariableAssignment getAssignment(String name) {
		return assignments.stream().filter(a -> a.getVariableName().getValue().equals(name)).findFirst().orElse(null);
	}
}
