package com.telbetix.comp.tbl;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.inject.Typed;

/**
 * The table fields of forms with the protocol "redup" (configuration tblProtocol=redup). Nothing in
 * the project tells how that protocol differs from the default one, so it handles them the same
 * way; typed as itself alone, so that the default controller's injection stays unambiguous.
 */
@RequestScoped
@Typed(TblControllerRedup.class)
public class TblControllerRedup extends TblControllerTelbetix {

	/**
	 * No members of its own, so every event goes through the inherited handling.
	 */
	private static final long serialVersionUID = 1L;
}
