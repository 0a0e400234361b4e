package com.telbetix.util;

import com.telbetix.comp.api.TelbetixServiceGateway;
import com.telbetix.fun.FunBuilder;

import it.zenviro.transformer.smeupobj.TelbetixObject;
import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.util.List;
import java.util.stream.Collectors;

/**
 * The dynamic dates a date field may hold instead of a date (codes such as &TODAY, each with its
 * description), given by the provider.
 */
public final class DynamicDatesUtils {

	/** The dynamic dates: the nodes of its tree. */
	static final String DYN_DATES_FUN = "F(TRE;DYN_DATES;)";

	private DynamicDatesUtils() {
	}

	public static List<TelbetixObject> getDinamicDates(TelbetixServiceGateway gateway, FunBuilder funBuilder) {
		// Asks the provider on every call; nothing is kept.
		TelbetixTreeNode root = gateway.get(TelbetixTreeNode.class, funBuilder.buildStrFun(DYN_DATES_FUN));
		// Only the root's direct children count; deeper nodes are ignored.
		return root.getChildren().stream().map(TelbetixTreeNode::getUserObject).collect(Collectors.toList());
	}

	/** The dynamic date of the list with the object's code; null when none (or no list). */
	public static TelbetixObject getDynamicDate(TelbetixObject so, List<TelbetixObject> dates) {
		// Matched by code alone, the first of equal codes.
		return DynamicObjectUtils.getDynamicObject(so, dates);
	}
}
