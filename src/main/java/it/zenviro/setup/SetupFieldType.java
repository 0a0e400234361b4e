package it.zenviro.setup;

import java.util.Arrays;
import java.util.Optional;

/**
 * The setup attributes the application reads, each under the setup key of its kind of component.
 * The name is the attribute's name: the constant's name after its key, in camel case
 * (EXB_SHOW_FILTER is "ShowFilter").
 */
public enum SetupFieldType {

	ATM_BG_COLOR, ATM_CONTENT_COLS, ATM_GRP_COL, ATM_GRP_COL_FLD,
	EXA_DATE_AXIS, EXA_TIME_AXIS,
	EXB_COLUMNS, EXB_DENSITY, EXB_DFT_GROUP, EXB_DFT_SORT, EXB_DFT_TOTAL, EXB_ENABLE_SORT, EXB_EXPANDED,
	EXB_FORCE_ONE_LINE, EXB_GLOBAL_FILTER, EXB_GLOBAL_FILTER_VALUE, EXB_LOADMROW, EXB_MULTI_SELECT, EXB_PAGINATOR_POS,
	EXB_ROWS_PER_PAGE, EXB_SHOW_FILTER, EXB_SHOW_GRID, EXB_SHOW_GROUP, EXB_SHOW_HEADER, EXB_SHOW_TOTAL,
	INP_AUTO_FOCUS,
	PLN_SHOW_SEC_DATES,
	SPL_EXE_COL, SPL_INPUT, SPL_MET, SPL_OBJ, SPL_OGG, SPL_PAR, SPL_SERVICE,
	TED_TOOLBAR_TEMPLATE,
	TRE_DENSITY, TRE_DFT_TOTAL, TRE_DYN_EXPAND, TRE_EXPANDED, TRE_FILTER_ENABLED, TRE_ICONE, TRE_NODE_TEXT, TRE_SHOW_TOTAL;

	/**
	 * The prefix before the first "_" must name a SetupKey constant, or valueOf throws
	 * IllegalArgumentException. EXB_SHOW_FILTER gives EXB.
	 */
	public SetupKey getSetupKey() {
		return SetupKey.valueOf(name().substring(0, name().indexOf('_')));
	}

	/**
	 * Each "_" part after the prefix keeps its first letter and lowers the rest: EXB_ROWS_PER_PAGE
	 * gives "RowsPerPage".
	 */
	public String getName() {
		StringBuilder sb = new StringBuilder();
		for (String part : name().substring(name().indexOf('_') + 1).split("_")) {
			sb.append(part.charAt(0)).append(part.substring(1).toLowerCase());
		}
		return sb.toString();
	}

	/**
	 * Empty when no constant matches; the name comparison is case-sensitive.
	 */
	public static Optional<SetupFieldType> getFieldBySetupKeyAndName(SetupKey key, String name) {
		return Arrays.stream(values()).filter(t -> t.getSetupKey() == key && t.getName().equals(name)).findFirst();
	}
}
