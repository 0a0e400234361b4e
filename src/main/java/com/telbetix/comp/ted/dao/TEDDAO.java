package com.telbetix.comp.ted.dao;

import com.telbetix.comp.api.AbstractComponentDAO;
import com.telbetix.comp.ted.HistoryItem;
import com.telbetix.comp.ted.TED;
import com.telbetix.comp.ted.TEDMessage;
import com.telbetix.telbetix.connector.fun.FUN;
import com.telbetix.telbetix.connector.fun.FUNParser;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.fbk.FBKData;

import java.util.Date;

import javax.enterprise.context.Dependent;
import javax.enterprise.event.Event;
import javax.inject.Inject;

/**
 * Loads and saves the member of a text editor: the save sends F(FBK;&lt;UpdPgm or the FUN's
 * service&gt;;SAV) with the member (object 1) and the text as INPUT; each message of the answer
 * shows on the editor, and a save without errors goes into the editor's history.
 */
@Dependent
public class TEDDAO extends AbstractComponentDAO<TED> {

	private static final long serialVersionUID = 1L;

	@Inject
	private Event<TEDMessage> tedMessage;

	public void save(TED comp) {
		FUN fun = new FUNParser().parse(comp.evaluateExpression(comp.getFun()));
		String updPgm = comp.getUpdPgm();
		// A blank UpdPgm falls back to the service of the editor's own FUN.
		FUN save = new FUNParser().parse("F(FBK;" + (updPgm == null || updPgm.trim().isEmpty() ? fun.getFunzione() : updPgm.trim()) + ";SAV)");
		save.setTelbetixObjs(0, fun.getTelbetixObjs(0));
		// A null content is sent as empty input.
		save.setInput(comp.getContent() == null ? "" : comp.getContent());
		FBKData answer = getGateway().get(FBKData.class, save, true);
		// One error message marks the whole save as failed; an answer with no messages counts as
		// saved.
		boolean failed = answer.getMessages().stream().anyMatch(m -> m.getGravity() == TelbeTixMessage.Gravity.ERROR);
		if (!failed) {
			// Only a save without errors is recorded, at the head, so the latest version comes
			// first.
			comp.getHistory().addFirst(new HistoryItem(new Date(), comp.getContent()));
		}
		// Every message is fired, whatever its gravity, after the history has been updated.
		for (TelbeTixMessage m : answer.getMessages()) {
			tedMessage.fire(new TEDMessage(comp, m.getMessage(),
					m.getGravity() == TelbeTixMessage.Gravity.ERROR ? TEDMessage.Type.ERROR_SAVING_MESSAGE : TEDMessage.Type.SAVED_MESSAGE));
		}
	}

	/** Reads the member again. */
	public void open(TED comp) {
		update(comp);
	}
}
