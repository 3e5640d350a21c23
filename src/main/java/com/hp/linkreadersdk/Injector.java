package com.hp.linkreadersdk;

import android.content.Context;

import dagger.ObjectGraph;

/**
 * Statics wrapper for dependency injection.
 * We use Dagger library, version 1.
 */
public class Injector {

	private static ObjectGraph graph;

	public static ObjectGraph getObjectGraph() {
		return graph;
	}

	/**
	 * Creates new object graph, unless one already exists.
	 *
	 * @param context
	 */
	public static void createObjectGraph(Context context) {
		if (graph == null) {
			graph = ObjectGraph.create(new LibModule(context));
		}
	}

	/**
	 * If you want to replace some components from the graph, use this.
	 * For some test cases mocks are needed to be injected.
	 *
	 * @param context
	 */
	public static void recreateGraph(Context context) {
		graph = ObjectGraph.create(new LibModule(context));
	}

	public static void recreateGraph(Context context, Object module1) {
		graph = ObjectGraph.create(new LibModule(context), module1);
	}

	public static void recreateGraph(Context context, Object module1, Object module2) {
		graph = ObjectGraph.create(new LibModule(context), module1, module2);
	}

	public static void recreateGraph(Context context, Object module1, Object module2, Object module3) {
		graph = ObjectGraph.create(new LibModule(context), module1, module2, module3);
	}
}
