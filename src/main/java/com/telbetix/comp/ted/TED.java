package com.telbetix.comp.ted;

import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.comp.BasicTelbetixUIComponent;
import it.zenviro.transformer.TelbetixDataStructure;
import it.zenviro.transformer.htm.TelbetixHtm;

import java.util.LinkedList;

/**
 * The text editor of a member: object 1 of its FUN names it (parameter: the file, code: the
 * member), its answer's text is the member's content. Attributes: ReadOnly, StartInEditMode (Yes),
 * UpdPgm (the service that saves it, else the FUN's own service).
 */
public class TED extends BasicTelbetixUIComponent {

	private static final long serialVersionUID = 1L;

	private String content;

	/**
	 * Final and never replaced, so the list getHistory returns is the one that saves add to,
	 * newest at the head.
	 */
	private final LinkedList<HistoryItem> history = new LinkedList<>();

	public TED(String key) {
		super(key);
	}

	@Override
	public Class<? extends TelbetixDataStructure> getDataClass() {
		return TelbetixHtm.class;
	}

	@Override
	public void setTelbetixDataStructure(TelbetixDataStructure data) {
		super.setTelbetixDataStructure(data);
		// Each new answer replaces the content, including any edit; null data leaves no content.
		content = data == null ? null : ((TelbetixHtm) data).getData();
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/** Whether the FUN names no member. */
	public boolean isNotAValidMember() {
		// The FUN is evaluated before it is parsed, so variables in it are taken into account.
		FUN fun = new FUNParser().parse(evaluateExpression(getFun()));
		// A blank code counts as no member, as does a missing object 1.
		return fun.getTelbetixObjs(0) == null || fun.getTelbetixObjs(0).getCodice() == null
				|| fun.getTelbetixObjs(0).getCodice().trim().isEmpty();
	}

	public boolean isReadOnly() {
		return flag("ReadOnly");
	}

	public boolean isStartInEditMode() {
		return flag("StartInEditMode");
	}

	public String getUpdPgm() {
		return getAttributeValue("UpdPgm");
	}

	/** The versions saved, the latest first. */
	public LinkedList<HistoryItem> getHistory() {
		return history;
	}
}
