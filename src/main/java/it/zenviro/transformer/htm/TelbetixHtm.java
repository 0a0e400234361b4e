package it.zenviro.transformer.htm;

import it.zenviro.transformer.TelbetixDataStructure;

/**
 * A text answer: plain text, HTML or JSON.
 */
public interface TelbetixHtm extends TelbetixDataStructure {

	/** Whether the text is a whole document rather than a fragment. */
	void setDocument(boolean document);

	/**
	 * The implementation chooses the default; TelbetixHtmImpl starts as a fragment.
	 */
	boolean isDocument();

	String getData();

	void setData(String data);
}
