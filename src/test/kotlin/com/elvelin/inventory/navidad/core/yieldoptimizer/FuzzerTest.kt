/*
 * Checks Fuzzer's random jitters. Each draw must stay within value × (1 ± percent), draws must
 * vary, and normal draws must centre on the value. Invalid parameters or a zero value must return
 * the input unchanged.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FuzzerTest {

    /**
     * There are 2000 draws per case. The failure message lists the draws that fell outside the
     * band, and distinct() > 1 rules out a jitter that returns a constant.
     */
    private fun assertAllWithin(lo: Double, hi: Double, draw: () -> Double) {
        val draws = List(2000) { draw() }
        assertTrue("draws left [$lo, $hi]: ${draws.filter { it < lo || it > hi }}", draws.all { it in lo..hi })
        assertTrue("draws never varied", draws.distinct().size > 1)
    }

    @Test
    fun eachJitterStaysInItsBand() {
        assertAllWithin(8.0, 12.0) { Fuzzer.uniform(10.0, 0.2) }
        // The two percents differ, so the band is 10 − 1 = 9 to 10 + 3 = 13.
        assertAllWithin(9.0, 13.0) { Fuzzer.uniformRange(10.0, lowerPercent = 0.1, upperPercent = 0.3) }
        assertAllWithin(8.0, 12.0) { Fuzzer.normal(10.0, sigma = 1.0, maxPercent = 0.2) }
        assertAllWithin(8.0, 12.0) { Fuzzer.normalRelative(10.0, sigmaPercent = 0.5, maxPercent = 0.2) }
        assertAllWithin(8.0, 12.0) { Fuzzer.logNormal(10.0, sigma = 0.5, maxPercent = 0.2) }
        // For a negative value the band is mirrored, −12 to −8.
        assertAllWithin(-12.0, -8.0) { Fuzzer.uniform(-10.0, 0.2) }
    }

    @Test
    fun normalJitterClustersAroundTheValue() {
        val draws = List(4000) { Fuzzer.normal(100.0, sigma = 1.0, maxPercent = 0.5) }

        // With σ = 1, the mean of 4000 draws should sit within 0.2 of 100 and over 90% of draws
        // within ±2, where two σ holds about 95%.
        assertEquals(100.0, draws.average(), 0.2)
        assertTrue(draws.count { it in 98.0..102.0 } > draws.size * 0.9)
    }

    @Test
    fun logNormalWithAPercentOfOneOrMoreStaysPositiveAndInItsBand() {
        // A maxPercent of 2 would allow −10 to 30, but the band here stops at 0.
        assertAllWithin(0.0, 30.0) { Fuzzer.logNormal(10.0, sigma = 1.0, maxPercent = 2.0) }
    }

    @Test
    fun invalidParametersGiveTheInputBack() {
        assertEquals(10.0, Fuzzer.uniform(10.0, -0.1), 0.0)
        assertEquals(10.0, Fuzzer.uniformRange(10.0, 0.1, Double.NaN), 0.0)
        assertEquals(10.0, Fuzzer.normal(10.0, sigma = 0.0, maxPercent = 0.2), 0.0)
        assertEquals(10.0, Fuzzer.normal(10.0, sigma = 1.0, maxPercent = Double.POSITIVE_INFINITY), 0.0)
        assertEquals(10.0, Fuzzer.normalRelative(10.0, sigmaPercent = -1.0, maxPercent = 0.2), 0.0)
        assertEquals(10.0, Fuzzer.logNormal(10.0, sigma = -1.0, maxPercent = 0.2), 0.0)
        assertEquals(10.0, Fuzzer.uniform(10.0, 0.0), 0.0)
        // With a value of 0 the relative jitters have nothing to scale, so 0 comes back.
        assertEquals(0.0, Fuzzer.uniform(0.0, 0.2), 0.0)
        assertEquals(0.0, Fuzzer.normalRelative(0.0, sigmaPercent = 0.1, maxPercent = 0.2), 0.0)
        assertEquals(0.0, Fuzzer.logNormal(0.0, sigma = 0.1, maxPercent = 0.2), 0.0)
    }
}
