package com.elvelin.inventory.navidad.core.yieldoptimizer.config

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Configuration class for Yield Optimizer.
 *
 * @property adAdapterConfigs The list of ad adapter configurations.
 * @property cacherConfig The configuration for the ad cacher.
 * @property priceDiscoveryConfig The configuration for the price discovery.
 */
@JsonClass(generateAdapter = true)
data class YieldOptimizerConfig(
    @Json(name = "aACs")
    val adAdapterConfigs: List<AdCallConfig> = emptyList(),

    @Json(name = "cC")
    val cacherConfig: CacherConfig = CacherConfig(),

    @Json(name = "pDC")
    val priceDiscoveryConfig: PriceDiscoveryConfig = PriceDiscoveryConfig(),
)
