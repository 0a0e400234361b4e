package it.zenviro.comp.graph;

/** Lends the charts of GraphTest to the tests of other packages. */
public final class GraphTestAccess {

	/**
	 * These public members open package-private members of GraphTest to tests in other packages.
	 */
	public static final String DAYS = GraphTest.DAYS;

	public static Graph graph(String answer, String... attributes) throws Exception {
		return GraphTest.graph(answer, attributes);
	}
}
