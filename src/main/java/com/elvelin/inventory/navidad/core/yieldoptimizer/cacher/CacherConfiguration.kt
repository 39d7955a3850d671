package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal
import kotlin.time.Duration

/**
 * Configuration for the ad cacher.
 *
 * @property adCalls ad units this cacher prefetches. Every entry must define positive [AdCall.loadTimeout].
 *   Must be non-empty.
 * @property maxConcurrentAdCalls maximum number of concurrent ad calls (>= 1). Defaults to 1.
 * @property timeoutGrace grace period for timeouts. Defaults to `0`.
 * @property timeoutGraceSigma sigma coefficient for an adaptive grace period. `null` (default) disables it.
 * @property timeoutGraceEmaFactor factor for an EMA-based grace period. `null` (default) disables it.
 * @property timeoutGraceEmaAlpha smoothing factor of the grace EMA. Defaults to 0.3.
 * @property timeoutGraceEmaMax upper clamp for the grace EMA, or `null` (default) for none.
 * @property notificationTimeout timeout for notification waits, or `null` (default) for none.
 * @property requestedAdCacheCapacity requested number of ads buffered ready for consume. Clamped to the number of
 *   [adCalls] and to at least 0. Defaults to 1.
 * @property noFill no-fill settings (see [NoFillConfig]).
 * @property minSettingFloorPriceThreshold price threshold for setting a floor on a loaded ad call; must be >= 0
 *   when set. Defaults to `null`.
 * @property updateOn which price discoveries feed each ad call's price-discovery strategy (see
 *   [PriceDiscoveryUpdateOn]). Defaults to [PriceDiscoveryUpdateOn.BOTH].
 */
class CacherConfiguration(
    val adCalls: List<AdCall>,
    val maxConcurrentAdCalls: Int = 1,
    val timeoutGrace: Duration = Duration.ZERO,
    val timeoutGraceSigma: Double? = null,
    val timeoutGraceEmaFactor: Double? = null,
    val timeoutGraceEmaAlpha: Double = TimeoutGraceEma.ALPHA_DEFAULT,
    val timeoutGraceEmaMax: Duration? = null,
    val notificationTimeout: Duration? = null,
    requestedAdCacheCapacity: Int = 1,
    val noFill: NoFillConfig = NoFillConfig(),
    val minSettingFloorPriceThreshold: BigDecimal? = null,
    val updateOn: PriceDiscoveryUpdateOn = PriceDiscoveryUpdateOn.BOTH,
) {
    /** Effective ready-buffer size after clamping [requestedAdCacheCapacity] to the number of ad calls. */
    val adCacheCapacity: Int = requestedAdCacheCapacity.coerceAtMost(adCalls.size).coerceAtLeast(0)

    /**
     * Initializers run in declaration order, so adCacheCapacity is computed before these checks.
     * Empty adCalls gives capacity 0 there, then the first require throws
     * IllegalArgumentException. For capacity, 5 requested with 3 adCalls gives 3, and -2 gives 0.
     */
    init {
        require(adCalls.isNotEmpty()) { "adCalls must not be empty" }
        require(maxConcurrentAdCalls >= 1) { "maxConcurrentAdCalls must be >= 1" }
        // A zero loadTimeout fails this check, as does a negative one.
        require(adCalls.all { it.loadTimeout > Duration.ZERO }) {
            "all adCalls must have loadTimeout > 0"
        }
        // Zero is allowed. With a threshold of 0, resolveRequestPrice leaves the loader floor
        // unset only for negative prices.
        require(minSettingFloorPriceThreshold == null || minSettingFloorPriceThreshold.signum() >= 0) {
            "minSettingFloorPriceThreshold must be >= 0"
        }
    }
}
