/*
 * Checks two config values: an obstruction area measures its sides from its edges, and
 * RefreshReason maps to and from its exact wire string.
 */
package com.elvelin.felis.core.config.domain

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class ConfigValuesTest {

    @Test
    fun obstructionAreaMeasuresItsSides() {
        val area = ObstructionArea(left = 10, top = 20, right = 110, bottom = 70, isTransparent = false)

        // 110 − 10 = 100 wide and 70 − 20 = 50 high.
        assertEquals(100, area.width)
        assertEquals(50, area.height)
    }

    @Test
    fun refreshReasonRoundTripsItsWireValue() {
        assertEquals("countryChange", RefreshReason.CountryChange.serialize())
        assertEquals("countryChange", RefreshReason.CountryChange.toString())
        assertEquals(RefreshReason.CountryChange, RefreshReason.deserialize("countryChange"))
    }

    @Test
    fun refreshReasonRefusesAnUnknownValue() {
        // Matching is case-sensitive, so the capitalized form is unknown and throws.
        assertThrows(NoSuchElementException::class.java) { RefreshReason.deserialize("CountryChange") }
    }
}
