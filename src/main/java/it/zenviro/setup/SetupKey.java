package it.zenviro.setup;

/**
 * The key under which a kind of component keeps its setup: the setups of charts (EXA), tables
 * (EXB), trees (TRE), and so on.
 */
public enum SetupKey {
	/**
	 * Every prefix of a SetupFieldType constant must be listed here for getSetupKey to resolve.
	 */
	ATM, EXA, EXB, EXD, INP, PLN, SPL, TED, TRE, GEN
}
