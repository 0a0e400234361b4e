package it.zenviro.resources;

/**
 * Where a resource is: at a URL, or a file kept by the provider (read through the gateway).
 */
public enum ExtendedResourceType {
	/**
	 * URL goes with the URL constructors, GATEWAY with a path on the provider.
	 */
	URL, GATEWAY
}
