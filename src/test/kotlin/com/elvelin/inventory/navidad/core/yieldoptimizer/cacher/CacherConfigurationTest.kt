/*
 * Checks CacherConfiguration. Cache capacity is clamped between 0 and the number of ad calls, with
 * a default of 1. Invalid settings throw IllegalArgumentException with exact messages.
 * NoFillConfig keeps its defaults and lower bounds, and PriceDiscoveryUpdateOn maps backend
 * strings to the events that update price discovery.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import java.math.BigDecimal
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class CacherConfigurationTest {
    private val adCalls = List(3) { AdCall(loadTimeout = 5.seconds) }

    /**
     * The exact message is compared too, so a reworded require message fails the test.
     */
    private fun assertRefused(message: String, build: () -> Any) {
        assertEquals(message, assertThrows(IllegalArgumentException::class.java) { build() }.message)
    }

    @Test
    fun capacityIsClampedToTheAdCallsAndToZero() {
        // The default capacity is 1; with 3 ad calls, a request for 5 gives 3 and −2 gives 0.
        assertEquals(1, CacherConfiguration(adCalls).adCacheCapacity)
        assertEquals(3, CacherConfiguration(adCalls, requestedAdCacheCapacity = 5).adCacheCapacity)
        assertEquals(0, CacherConfiguration(adCalls, requestedAdCacheCapacity = -2).adCacheCapacity)
    }

    @Test
    fun invalidConfigurationsAreRefused() {
        assertRefused("adCalls must not be empty") { CacherConfiguration(emptyList()) }
        assertRefused("maxConcurrentAdCalls must be >= 1") { CacherConfiguration(adCalls, maxConcurrentAdCalls = 0) }
        // One zero timeout among otherwise valid calls is enough to refuse the whole list.
        assertRefused("all adCalls must have loadTimeout > 0") {
            CacherConfiguration(adCalls + AdCall(loadTimeout = Duration.ZERO))
        }
        assertRefused("minSettingFloorPriceThreshold must be >= 0") {
            CacherConfiguration(adCalls, minSettingFloorPriceThreshold = BigDecimal("-0.01"))
        }
        // A zero threshold is the boundary and must be accepted.
        CacherConfiguration(adCalls, minSettingFloorPriceThreshold = BigDecimal.ZERO)
    }

    @Test
    fun noFillConfigRefusesThresholdsBelowOneAndANegativeEpsilon() {
        // The defaults are sleepAfterNoFillsEpsilon 3, epsilon 0.01 and sleepAfterNoFillsGeneric
        // 10, and the next line builds the smallest accepted values.
        assertEquals(NoFillConfig(3, BigDecimal("0.01"), 10), NoFillConfig())
        NoFillConfig(sleepAfterNoFillsEpsilon = 1, epsilon = BigDecimal("0.00"), sleepAfterNoFillsGeneric = 1)

        assertRefused("sleepAfterNoFillsEpsilon must be >= 1") { NoFillConfig(sleepAfterNoFillsEpsilon = 0) }
        // A data class copy runs the constructor's checks, so copying in an invalid value is
        // refused too.
        assertRefused("sleepAfterNoFillsGeneric must be >= 1") { NoFillConfig().copy(sleepAfterNoFillsGeneric = 0) }
        assertRefused("epsilon must be >= 0") { NoFillConfig(epsilon = BigDecimal("-0.01")) }
    }

    @Test
    fun priceDiscoveryUpdateOnMapsItsWireValues() {
        assertEquals(PriceDiscoveryUpdateOn.LOAD, PriceDiscoveryUpdateOn.fromBackendValue("LOAD"))
        assertEquals(PriceDiscoveryUpdateOn.AD_REVENUE_CALLBACK, PriceDiscoveryUpdateOn.fromBackendValue("AD_REVENUE_CALLBACK"))
        // Matching is case-sensitive, and unknown or null values fall back to BOTH.
        assertEquals(PriceDiscoveryUpdateOn.BOTH, PriceDiscoveryUpdateOn.fromBackendValue("load"))
        assertEquals(PriceDiscoveryUpdateOn.BOTH, PriceDiscoveryUpdateOn.fromBackendValue(null))

        assertEquals(listOf(true, false), PriceDiscoveryUpdateOn.LOAD.let { listOf(it.updatesOnLoad, it.updatesOnAdRevenue) })
        assertEquals(listOf(false, true), PriceDiscoveryUpdateOn.AD_REVENUE_CALLBACK.let { listOf(it.updatesOnLoad, it.updatesOnAdRevenue) })
        assertEquals(listOf(true, true), PriceDiscoveryUpdateOn.BOTH.let { listOf(it.updatesOnLoad, it.updatesOnAdRevenue) })
    }
}
