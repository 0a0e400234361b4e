package com.telbetix.comp.edt;

import com.telbetix.comp.api.TelbetixServiceGateway;

import it.zenviro.transformer.tree.TelbetixTreeNode;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.stream.Collectors;

import javax.inject.Inject;

/**
 * The suggestions for the attributes of a tag, given by the provider: one node each, its code the
 * attribute's text, its description the text shown.
 */
public class SuggestionsService implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The suggestions of a tag ({0}). */
	static final String SUGGESTIONS_FUN = "F(TRE;EDT_SUGGESTIONS;) 1(;;{0})";

	@Inject
	private TelbetixServiceGateway gateway;

	public Suggestion fromTagName(String tagName) {
		// The tag name fills {0}: tag ABC gives F(TRE;EDT_SUGGESTIONS;) 1(;;ABC); a null tag is
		// written as null.
		TelbetixTreeNode root = gateway.get(TelbetixTreeNode.class, MessageFormat.format(SUGGESTIONS_FUN, tagName));
		// One item per child node, in the provider's order.
		return new Suggestion(root.getChildren().stream().map(n -> new SuggestionItem(n.getCodice(), n.getTesto())).collect(Collectors.toList()));
	}
}
