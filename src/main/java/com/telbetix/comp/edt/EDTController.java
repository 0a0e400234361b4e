package com.telbetix.comp.edt;

import com.telbetix.annotation.Current;

import it.zenviro.comp.TelbetixUIComponent;
import it.zenviro.comp.gui.Webup;

import java.io.Serializable;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;

/**
 * The text editor's FUN: the one of the variable *EDTFUN when the user has the newer editor (its
 * $LIB, $FIL and $MBR stand for the library, file and member), else the older one's.
 */
@RequestScoped
public class EDTController implements Serializable {

	private static final long serialVersionUID = 1L;

	static final String EDT_FUN_VARIABLE = "*EDTFUN";

	static final String OLD_EDITOR_FUN = "F(EDT;*EDTLET;LET)";

	@Inject
	@Current
	private Instance<Webup> webup;

	public boolean isNewEdtVersion() {
		String fun = getEdtFunVariable();
		// A blank variable counts as none, so the older editor's FUN is used.
		return fun != null && !fun.trim().isEmpty();
	}

	public String getEdtFunVariable() {
		return webup.get().findValue(EDT_FUN_VARIABLE);
	}

	/** The page's outcome that opens the editor on no member. */
	public String standaloneEditorShow(TelbetixUIComponent comp) {
		// With no member chosen, the placeholders are removed: P(LIB($LIB) FIL($FIL)) becomes
		// P(LIB() FIL()).
		String fun = isNewEdtVersion() ? getEdtFunVariable().replace("$LIB", "").replace("$FIL", "").replace("$MBR", "") : OLD_EDITOR_FUN;
		return "webup.jsf?fun=" + fun;
	}
}
