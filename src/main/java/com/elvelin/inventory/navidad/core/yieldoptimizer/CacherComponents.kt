package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.CacherConfiguration
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.TimeoutGraceEma
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.AdCacheRetriever
import com.elvelin.inventory.navidad.core.yieldoptimizer.cacher.retriever.SimpleRetriever

/**
 * CacherComponents — groups the cacher's component parameters into a single object.
 *
 * [retriever] defaults to [SimpleRetriever] — override only if you need custom
 * cache retrieval logic.
 *
 * [timeoutGraceEmaStore] defaults to null.
 * Provide a [TimeoutGraceEma.Store] impl to persist the EMA.
 */
data class CacherComponents(
    val configuration: CacherConfiguration,
    val priceDiscovery: PriceDiscovery,
    val adapterFactories: Map<String, () -> AdAdapter>,
    val retriever: AdCacheRetriever = SimpleRetriever(),
    val timeoutGraceEmaStore: TimeoutGraceEma.Store? = null,
)
