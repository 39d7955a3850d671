/*
 * Service locator over a NavidadGraph: init stores the graph and sets isInitialized, and each
 * property goes through require on every read, so nothing is cached and a later init takes effect
 * at once. Reading any property before init throws IllegalArgumentException from require.
 */
package com.elvelin.inventory.navidad.di.global

import android.content.Context
import com.elvelin.felis.core.config.Config
import com.elvelin.felis.core.countrymanager.CountryManager
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.config.work.A11ConfigWorkScheduler
import com.elvelin.inventory.navidad.core.factories.AdAdapterFactory
import com.elvelin.inventory.navidad.o7.services.NetworkingService
import com.elvelin.inventory.navidad.o7.services.PersistenceService

/**
 * Simple service locator.
 */
object NavidadRuntime {

    @Volatile
    private var graph: NavidadGraph? = null

    // A lightweight signal of initialization.
    @Volatile
    var isInitialized: Boolean = false
        /**
         * Only init writes this, so once it is true it stays true.
         */
        private set

    /**
     * Initialize or override the [NavidadGraph] injected graph.
     *
     * @param graph The dependency injection graph.
     */
    fun init(graph: NavidadGraph) {
        // The graph is written before the flag, and both fields are volatile, so a thread that
        // reads isInitialized as true also sees this graph.
        this.graph = graph
        isInitialized = true
    }

    /**
     * Public, so callers can fetch the whole graph; requireNotNull throws IllegalArgumentException
     * with the message below when init has not run.
     */
    fun require(): NavidadGraph = requireNotNull(graph) {
        "NavidadRuntime not initialized. Call O7AdsNavidad.init() first."
    }

    val networkingService: NetworkingService
        get() = require().networkingService

    val persistenceService: PersistenceService
        get() = require().persistenceService

    val a11ConfigService: A11ConfigService
        get() = require().a11ConfigService

    val a11ConfigWorkScheduler: A11ConfigWorkScheduler
        get() =  require().a11ConfigWorkScheduler

    val adapterFactories: Set<AdAdapterFactory>
        get() = require().adapterFactories

    val applicationContext: Context
        get() = require().applicationContext

    val felisConfig: Config
        get() = require().felisConfig

    val countryManager: CountryManager
        get() = require().countryManager
}
