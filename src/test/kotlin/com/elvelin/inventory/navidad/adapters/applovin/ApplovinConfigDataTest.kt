/*
 * Checks how Applovin payload and placement data are read from loose config maps whose values may
 * be numbers or strings. Missing or unparsable payload values take the defaults: a 10 second
 * timeout, a cap of 0 and no adaptive-banner setting.
 */
package com.elvelin.inventory.navidad.adapters.applovin

import com.elvelin.inventory.navidad.adapters.applovin.payloads.ApplovinPayloadData
import com.elvelin.inventory.navidad.adapters.applovin.placements.ApplovinPlacementData
import org.junit.Assert.assertEquals
import org.junit.Test

class ApplovinConfigDataTest {

    @Test
    fun payloadAndPlacementDataAreReadFromTheirMaps() {
        assertEquals(
            ApplovinPayloadData(adRequestTimeoutSeconds = 15, maxCap = 3, disableAdaptiveBanners = true),
            ApplovinPayloadData.makeFrom(mapOf("adRequestTimeout" to 15, "maxCap" to "3", "dAB" to "true")),
        )
        assertEquals(
            ApplovinPlacementData(zoneId = "zone", sdkKey = "key", caching = true, isAutoRetryEnabled = false),
            ApplovinPlacementData.makeFrom(mapOf("zoneId" to "zone", "sdkKey" to "key", "caching" to "1", "autoRetry" to "0")),
        )
    }

    @Test
    fun payloadFallsBackToItsDefaultsForMissingOrNonNumericValues() {
        val expected = ApplovinPayloadData(adRequestTimeoutSeconds = 10, maxCap = 0, disableAdaptiveBanners = null)

        assertEquals(expected, ApplovinPayloadData.makeFrom(null))
        assertEquals(expected, ApplovinPayloadData.makeFrom(emptyMap()))
        // "soon" and "1.5" are not whole numbers, so the defaults 10 and 0 apply; "yes" leaves the
        // flag null.
        assertEquals(expected, ApplovinPayloadData.makeFrom(mapOf("adRequestTimeout" to "soon", "maxCap" to "1.5", "dAB" to "yes")))
    }

    @Test
    fun placementDefaultsCachingOffAndAutoRetryOn() {
        assertEquals(
            ApplovinPlacementData(zoneId = "", sdkKey = "", caching = false, isAutoRetryEnabled = true),
            ApplovinPlacementData.makeFrom(emptyMap()),
        )
        // "true" does not turn caching on, while "1" keeps auto-retry on.
        val placement = ApplovinPlacementData.makeFrom(mapOf("caching" to "true", "autoRetry" to "1"))
        assertEquals(false, placement.caching)
        assertEquals(true, placement.isAutoRetryEnabled)
    }
}
