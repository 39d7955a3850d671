package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal

/**
 * A loaded ad held by the cache.
 *
 * Owns the ad's effective price and its freshness. A cached ad is valid while it has not exceeded
 * [AdCall.maxAge] since [cachedAtMillis].
 *
 * @property adCall the ad call that produced this ad
 * @property requestedPrice the price requested for this ad
 * @property fillPrice the fill price reported for this ad, or `null` when none was reported
 * @property adInfo the ad event info
 * @property adapter the adapter that produced this ad
 * @property cachedAtMillis timestamp in milliseconds at which the ad was cached
 */
internal data class CachedAd(
    val adCall: AdCall,
    val requestedPrice: BigDecimal,
    val fillPrice: BigDecimal?,
    val adInfo: AdInfo,
    val adapter: AdAdapter,
    val cachedAtMillis: Long,
) {
    /**
     * The price this cached ad exposes: the fill price when a positive one was reported, otherwise the
     * [requestedPrice].
     */
    fun effectivePrice(): BigDecimal = fillPrice?.takeIf { it.signum() > 0 } ?: requestedPrice

    /**
     * Whether the ad has exceeded [AdCall.maxAge] since it was cached, as of [nowMillis]. A negative age reads as
     * not expired.
     */
    fun isExpired(nowMillis: Long): Boolean = (nowMillis - cachedAtMillis) > adCall.maxAge.inWholeMilliseconds
}
