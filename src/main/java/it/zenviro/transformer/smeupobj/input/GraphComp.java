package it.zenviro.transformer.smeupobj.input;

/**
 * The graphic component of a field: autocomplete (ACP), button (BTN), checklist (CHL), dropdown
 * (DRN), editor (EDT), file upload (FUP), keyboard (KEY), like (LIK), multi-image button (MIB), several
 * values (MLV), one-image button (OIB), ordering (ORN), search (SRC), spotlight (SPL), tree (TRE), toggle
 * switch (TSC). Its extension
 * attributes are named after the component (TreFun, SrcTyp, ...).
 */
public enum GraphComp {
	ACP, BTN, CHL, DRN, EDT, FUP, KEY, LIK, MIB, MLV, OIB, ORN, SRC, SPL, TRE, TSC;

	/** The prefix of the field's extension attributes of this component: "Tre" for TRE. */
	public String getXmlAttributeValue() {
		// Keeps the first letter and lowers the rest: SRC gives "Src", as in SrcTyp.
		return name().charAt(0) + name().substring(1).toLowerCase();
	}

	/** The component of that name, in any case; null when none. */
	public static GraphComp fromString(String name) {
		for (GraphComp g : values()) {
			// Null reads as empty and matches nothing. Surrounding spaces are ignored, so " tre "
			// gives TRE.
			if (g.name().equalsIgnoreCase(name == null ? "" : name.trim())) {
				return g;
			}
		}
		return null;
	}
}
