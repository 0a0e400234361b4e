package it.zenviro.transformer;

import com.telbetix.service.GatewayFunRequest;

import java.io.Serializable;

/**
 * An answer of a FUN: a table, a tree, messages or a text.
 */
public interface TelbetixDataStructure extends Serializable {

	/** The request that produced the answer; null for answers built in the application. */
	GatewayFunRequest getGatewayFunRequest();

	/**
	 * Set after the answer is built; the fromXml methods leave it null.
	 */
	void setGatewayFunRequest(GatewayFunRequest gatewayFunRequest);

	/** The answer as it came from the provider: its XML. */
	String getDebugInfo();

	void setDebugInfo(String debugInfo);
}
