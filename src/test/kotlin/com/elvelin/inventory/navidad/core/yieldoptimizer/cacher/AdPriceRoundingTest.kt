/*
 * Checks how prices are rounded before a request. With a positive floor the price goes to cents,
 * and with none to a ladder whose step grows with the price. The tests also check when the rounded
 * price is handed to the loader as a floor.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AdPriceRoundingTest {

    /**
     * ladder() passes a zero floor, which selects the ladder rounding.
     */
    private fun ladder(price: String) = AdPriceRounding.roundForFloor(BigDecimal(price), BigDecimal.ZERO).toPlainString()

    @Test
    fun positiveFloorRoundsToCentsAndNoFloorToThePriceLadder() {
        // With a positive floor, 1.005 goes up to 1.01.
        assertEquals("1.01", AdPriceRounding.roundForFloor(BigDecimal("1.005"), BigDecimal("0.5")).toPlainString())
        assertEquals("3.30", ladder("3.27"))
    }

    @Test
    fun ladderStepGrowsWithThePriceAndABoundTakesTheNextStep() {
        // Results move to the nearest step, with halves going up: 0.46 goes to 0.45, 5.25 to 5.50
        // and 55 to 60.
        assertEquals("0.45", ladder("0.46"))
        assertEquals("1.00", ladder("0.98"))
        assertEquals("1.00", ladder("1"))
        assertEquals("1.10", ladder("1.05"))
        assertEquals("5.00", ladder("5.2"))
        assertEquals("5.50", ladder("5.25"))
        assertEquals("12.00", ladder("12.4"))
        assertEquals("25.00", ladder("22.5"))
        assertEquals("50.00", ladder("54.9"))
        assertEquals("60.00", ladder("55"))
        assertEquals("130.00", ladder("127"))
    }

    @Test
    fun thresholdDecidesWhetherTheLoaderGetsAFloor() {
        // 0.98 is below the threshold of 1, so the loader gets no floor, though the price is still
        // laddered to 1.00.
        val below = AdPriceRounding.resolveRequestPrice(BigDecimal("0.98"), BigDecimal.ZERO, BigDecimal.ONE)
        assertEquals("1.00", below.requestedPrice.toPlainString())
        assertNull(below.floorForLoader)

        // A price equal to the threshold counts as reaching it, and the positive floor rounds
        // 1.234 to cents, giving 1.23.
        val atThreshold = AdPriceRounding.resolveRequestPrice(BigDecimal("1.234"), BigDecimal.ONE, BigDecimal("1.234"))
        assertEquals("1.23", atThreshold.floorForLoader?.toPlainString())

        // With no threshold, the laddered 0.50 is handed to the loader.
        val noThreshold = AdPriceRounding.resolveRequestPrice(BigDecimal("0.52"), BigDecimal.ZERO, null)
        assertEquals("0.50", noThreshold.floorForLoader?.toPlainString())
    }
}
