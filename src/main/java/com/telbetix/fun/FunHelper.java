package com.telbetix.fun;

import it.zenviro.comp.ComponentType;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The FUNs the application sends on its own, as MessageFormat templates ({0}, {1}, ... are the
 * arguments of their callers; some also hold [T1] [P1] [K1], filled by their callers). The
 * component of each FUN is the kind of answer it expects (EXB a table, TRE a tree, FBK messages,
 * HTM a text, EXD a screen), its service the constant's name.
 */
public enum FunHelper {

	/**
	 * Templates go through MessageFormat, so a single quote in one would start quoted text and a
	 * stray brace would break parsing; [T1] [P1] [K1] pass through untouched.
	 */
	ADD_TO_LIST("F(FBK;ADD_TO_LIST;) 1({0};;{1}) INPUT({2})"),
	ALL_TOOLTIP("F(EXB;ALL_TOOLTIP;) 1({0}) P(FLD({1}))"),
	APP_MODULES("F(TRE;APP_MODULES;) 1(;;{0}) P(CONAP({1}))"),
	AUTOC_DYN_SEARCH("F(EXB;AUTOC_DYN_SEARCH;) 1({0};[K1]) P(TFK({1}) PFK({2}) COD({3}))"),
	/**
	 * {1} fills the third part of F(..), after the service name.
	 */
	CHANGE_ACT_COMBO("F(EXD;CHANGE_ACT_COMBO;{1}) 1({0})"),
	CHANGE_FUN_COMBO("F(EXB;CHANGE_FUN_COMBO;) 1({0}) P(OGG({1}))"),
	CHANGE_PASSWORD_FUN("F(FBK;JA_PWD;CHG) P(OLD({0}) NEW({1}) CNF({2}))"),
	COMBO_OBJ_LIST_LOA10("F(EXB;COMBO_OBJ_LIST_LOA10;) 1([T1];[P1];[K1]) P(CLS({0}))"),
	CONF_INP_2("F(INP;{0};{1}) 1(;;{2})"),
	DIALOG_CLOSE_CALLBACK_FUN("F(FBK;DIALOG_CLOSE_CALLBACK_FUN;) INPUT({0}) P(ID({1}))"),
	DETAIL_TOOLTIP("F(EXB;DETAIL_TOOLTIP;) 1({0})"),
	DIESIS_FILE("F(TRE;DIESIS_FILE;)"),
	EXB_PDF("F(PDF;EXB_PDF;{0}) INPUT({1})"),
	EXB_REMOTE_HISTORY("F(EXB;EXB_REMOTE_HISTORY;) 1(;;{0})"),
	FIND_FILE("F(TRE;FIND_FILE;) 1({0};{1};{2})"),
	FUN_DESC("F(TRE;FUN_DESC;) INPUT({0})"),
	GET_CART("F(EXD;GET_CART;)"),
	GET_MDV_POPUP("F(TRE;GET_MDV_POPUP;) 1(;;{0}) 2(;;{1}) INPUT({2})"),
	IMAGE_FILE_URL("F(TRE;IMAGE_FILE_URL;) 1({0};{1};{2}) P(IMG001({3}) IMG002({4}) IMG003({5}) IMGSTD({6}))"),
	LOAD_TOOLTIP("F(EXB;LOAD_TOOLTIP;) 1({0}) P(FLD({1}))"),
	LST_SCP_QRY("F(TRE;LST_SCP_QRY;) 1(;;{0})"),
	MDV_CREATE("F(FBK;MDV_CREATE;) 1(;;{0}) 2(;;{1}) 3(;;{2}) P(USR({3}) ID({4})) INPUT({5})"),
	MDV_LIST("F(EXB;MDV_LIST;) 1(;;{0}) 2(;;{1}) 3(;;{2})"),
	MDV_READ("F(EXB;MDV_READ;) 1(;;{0}) 2(;;{1}) 3(;;{2}) P(USR({3}) ID({4}))"),
	MENU_CHRONOLOGY_FUN("F(EXD;MENU_CHRONOLOGY_FUN;)"),
	MENU_FIXED("F(TRE;MENU_FIXED;) 1(;;{0}) P(CONAP({1}))"),
	MENU_WORKLIST_FUN("F(EXD;MENU_WORKLIST_FUN;)"),
	MENU_SEARCH_FUN("F(EXD;MENU_SEARCH_FUN;)"),
	NEW_OBJECT("F(EXD;NEW_OBJECT;) 1({0};{1};)"),
	OBJECT("F(EXD;OBJECT;) 1({0})"),
	OBJECT_PREVIEW("F(EXD;OBJECT_PREVIEW;) 1({0})"),
	OGG_FLR("F(TRE;OGG_FLR;) 1({0};{1};{2})"),
	PING_FUN("F(FBK;PING_FUN;{0})"),
	POPUP_INIT_FUN("F(TRE;POPUP_INIT_FUN;) 1({0})"),
	SCH_OBJ_LIST("F(EXD;SCH_OBJ_LIST;) 1({0}) INPUT({1})"),
	/**
	 * Placeholders need not appear in order: {3} goes in 1(..) before {1} and {2} in P(..), and
	 * callers pass them by number.
	 */
	SCH_SCP_QRY("F(EXD;SCH_SCP_QRY;) 1({0};;{3}) P(QRY({1}) POS({2}))"),
	SCP_CLO_VARIABLES("F(EXB;SCP_CLO_VARIABLES;)"),
	SCRIPT_TO_EDT("F(HTM;SCRIPT_TO_EDT;) 1(;;{0}) 2(;;{1}) 3(;;{2}) 4(;;{3})"),
	SETUP_DEL("F(FBK;SETUP_DEL;) 1(;;{0}) 2(;;{1}) P(CMP({2}))"),
	SETUP_SAVE("F(FBK;SETUP_SAVE;) 1(;;{0}) 2(;;{1}) P(CMP({2}))"),
	SETUP_SEND("F(FBK;SETUP_SEND;) 1(;;{0}) 2(;;{1}) INPUT({2})"),
	/**
	 * {3} opens P(..) with no name of its own, so the caller supplies whole NAME(value) text
	 * there.
	 */
	SPL_FUN("F(EXB;{0};{1}) 1({2}) 2({6}) P({3} TYP({4}) QRY({5})) INPUT({7})"),
	SRC_OBJECTS_SEARCH("F(EXB;SRC_OBJECTS_SEARCH;) 1([T1];[P1];[K1]) P({0})"),
	SRC_TXT_SPL("F(EXD;SRC_TXT_SPL;) INPUT({0})"),
	STYLES_LOAD("F(EXD;STYLES_LOAD;)"),
	TITLE_FUNZ_MENU("F(TRE;TITLE_FUNZ_MENU;) 1({0})"),
	TOP_BAR_MENU("F(TRE;TOP_BAR_MENU;)"),
	V3_CLOSE_TAB_SESSION("F(TRE;V3_CLOSE_TAB_SESSION;)");

	private final String fun;

	FunHelper(String fun) {
		this.fun = fun;
	}

	/** The template. */
	public String getFun() {
		return fun;
	}

	/** The templates whose FUN a component of that kind answers. */
	public static List<FunHelper> getFunsForComponent(ComponentType type) {
		// The trailing semicolon matches the whole component name. A type whose FUN component name
		// is TRE gives "F(TRE;", which matches APP_MODULES, DIESIS_FILE and the other TRE
		// templates.
		String prefix = "F(" + type.getFunComponentName() + ";";
		// The list follows the declaration order of the constants.
		return Arrays.stream(values()).filter(h -> h.fun.startsWith(prefix)).collect(Collectors.toList());
	}
}
