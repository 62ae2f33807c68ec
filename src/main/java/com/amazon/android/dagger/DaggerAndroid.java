/*
 * Holds one process-wide graph object that is set once and read many times, and injects targets
 * into it by reflection. A latch lets inject and awaitGraphCreation block until another thread
 * calls setGraph. After that, getGraph returns the same object for the life of the class.
 */
package com.amazon.android.dagger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;

@SuppressWarnings("ClassWithoutLogger")
public final class DaggerAndroid {
    /**
     * Stays null until setGraph succeeds and is never reset, so a non-null value means the single
     * allowed initialization has happened.
     */
    private static volatile Object graph;

    /**
     * Starts at one and is counted down only in setGraph, so every waiter is released after the
     * graph field has been assigned.
     */
    private static final CountDownLatch DAGGER_OBJECT_GRAPH_LATCH = new CountDownLatch(1);

    public static synchronized void setGraph(final Object graph) throws IllegalStateException, IllegalArgumentException {
        if (graph == null) {
            throw new IllegalArgumentException("Must pass non-null graph parameter.");
        } else if (DaggerAndroid.graph != null) {
            throw new IllegalStateException("Dagger graph can only be initialized once.");
        } else {
            DaggerAndroid.graph = graph;
            // The graph is assigned before the latch opens, so a thread woken by the latch always
            // sees a non-null graph.
            DAGGER_OBJECT_GRAPH_LATCH.countDown();
        }
    }

    public static synchronized Object getGraph() {
        if (graph == null) {
            throw new IllegalStateException("Dagger graph attempted to be read before it's been created.  DaggerAndroid" +
            			".setGraph()  must be called first.");
        }

        return graph;
    }

    /**
     * Call the inject() method of the graph with the given target.
     *
     * This call is blocking.
     */
    public static void inject(final Object target) {
        Object graphObj = null;
        try {
            awaitGraphCreation();

            graphObj = getGraph();

            // getMethod matches only a public method whose parameter type equals the target's
            // runtime class exactly, so a method declared for a supertype is not found.
            final Method injectMethod = graphObj.getClass().getMethod("inject", target.getClass());

            injectMethod.invoke(graphObj, target);
        } catch (InterruptedException | InvocationTargetException | NoSuchMethodException | IllegalAccessException |
        			ArrayIndexOutOfBoundsException e) {
            // Interruption and reflection failures, including an exception thrown inside the
            // graph's inject, are wrapped in this one unchecked exception.
            throw new IllegalArgumentException("Can't inject " + target + " using graph " + graphObj, e);
        }
    }

    /**
     * This will await for the graph to be set (from another thread)
     */
    public static void awaitGraphCreation() throws InterruptedException {
        DAGGER_OBJECT_GRAPH_LATCH.await();
    }
}
