/*
 * Holds one NavidadDebugGraph, set through init, and exposes four of its members as properties
 * that look the graph up again on every read. init must run before any property is read, or
 * require throws IllegalArgumentException; calling init again replaces the graph, and later reads
 * see the new one.
 */
package com.elvelin.inventory.navidad.di.global

import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.network.A11ConfigFetcher
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.common.TaskExecutorService

/**
 * Simple service locator.
 */
object NavidadDebugRuntime {

    /**
     * Volatile so that a graph stored by init on one thread is seen by property reads on other
     * threads.
     */
    @Volatile
    private var graph: NavidadDebugGraph? = null

    /**
     * Initialize or override the [NavidadDebugGraph] injected graph.
     *
     * @param graph The dependency injection graph.
     */
    fun init(graph: NavidadDebugGraph) {
        this.graph = graph
    }

    private fun require(): NavidadDebugGraph = requireNotNull(graph) {
        "NavidadDebugRuntime not initialized. Call O7AdsNavidad.init() first."
    }

    val configWorkScheduler: A11ConfigWorkScheduler
        get() = require().a11ConfigWorkScheduler

    val configService: A11ConfigService
        get() = require().a11ConfigService

    val configFetcher: A11ConfigFetcher
        get() = require().a11ConfigFetcher

    val taskExecutorService: TaskExecutorService
        get() = require().taskExecutorService
}
