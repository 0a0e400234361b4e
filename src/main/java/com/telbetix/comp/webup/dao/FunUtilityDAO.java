package com.telbetix.comp.webup.dao;

import it.zenviro.transformer.smeupobj.TelbetixObject;

import java.util.List;

/**
 * Small questions to the provider server: descriptions of objects, whether they exist, the
 * connection's metadata, raw answers.
 */
public interface FunUtilityDAO {

	/** The description of the object; "" when the server has none. */
	String getDec(TelbetixObject so);

	/** Puts each object's description in its text. */
	void getMultipleDec(List<TelbetixObject> objects);

	/**
	 * Whether the object exists; in FunUtilityDAOImpl this is true only when the first node's code
	 * is 1.
	 */
	Boolean existsObject(TelbetixObject so);

	/** The FUN the service gives for a spotlight command; null when it gives none or fails. */
	String executeDefaultSpotlightCommand(String command, String service);

	/** The init XML of the provider connection; "" when it can't be had. */
	String getConnectionMetadata();

	/** The provider's XML answer to the FUN, as it is; "" when it fails. */
	String getXML(String fun);
}
