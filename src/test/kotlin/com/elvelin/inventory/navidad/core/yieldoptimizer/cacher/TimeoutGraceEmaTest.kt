/*
 * Checks the EMA of intervals between ad shows, which sets the cacher's timeout grace. A fake
 * clock drives the intervals, and an in-memory store records each saved value. The tests cover the
 * first show giving no sample, blending with the default alpha of 0.3, discarding long intervals,
 * falling back on an out-of-range alpha, seeding from the store, clamping the grace, and keeping
 * the preset when no factor is set.
 */
package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import kotlin.time.Duration.Companion.seconds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TimeoutGraceEmaTest {
    private class MemoryStore(var value: Double?) : TimeoutGraceEma.Store {
        val saved = mutableListOf<Double>()

        override fun load() = value

        override fun save(value: Double) {
            saved += value
        }
    }

    /**
     * The fake clock: tests advance it to set the interval between shows.
     */
    private var nowMillis = 0L

    /** Preset grace 10 s, three ready slots: the EMA seed is 30 s and intervals over 90 s are discarded. */
    private val configuration = CacherConfiguration(
        adCalls = List(3) { AdCall(loadTimeout = 5.seconds) },
        timeoutGrace = 10.seconds,
        timeoutGraceEmaFactor = 1.0,
        requestedAdCacheCapacity = 3,
    )

    @Test
    fun showIntervalsBlendIntoTheEmaThatSetsTheGrace() {
        val store = MemoryStore(null)
        val ema = TimeoutGraceEma({ nowMillis }, store)

        // The first show has no earlier show to measure from, so there is no sample.
        assertNull(ema.recordShow(configuration))
        nowMillis += 60_000
        val sample = ema.recordShow(configuration)

        // 0.3 × 60 + 0.7 × 30 = 39, and the grace is 39 / 3 slots × factor 1.0 = 13 s.
        assertEquals(TimeoutGraceEma.Sample(intervalSecs = 60.0, discarded = false, emaSecs = 39.0), sample)
        assertEquals(listOf(39.0), store.saved)
        assertEquals(13.seconds, ema.graceBase(configuration))
    }

    @Test
    fun intervalOverTheMaximumIsDiscardedAndNotSaved() {
        val store = MemoryStore(null)
        val ema = TimeoutGraceEma({ nowMillis }, store)
        ema.recordShow(configuration)

        nowMillis += 91_000
        // 91 s is over the limit, so the EMA stays at its 30 s seed and nothing is saved.
        assertEquals(TimeoutGraceEma.Sample(91.0, discarded = true, emaSecs = 30.0), ema.recordShow(configuration))
        nowMillis += 90_000
        // This interval is timed from the discarded show, so that show still moved the starting
        // point: 0.3 × 90 + 0.7 × 30 = 48.
        assertEquals(TimeoutGraceEma.Sample(90.0, discarded = false, emaSecs = 48.0), ema.recordShow(configuration))
        assertEquals(listOf(48.0), store.saved)
    }

    @Test
    fun anAlphaOutOfRangeBlendsWithTheDefault() {
        val ema = TimeoutGraceEma({ nowMillis })
        // The capacity defaults to 1 here, so the seed is 10 × 1 = 10 s.
        val configuration = CacherConfiguration(configuration.adCalls, timeoutGrace = 10.seconds, timeoutGraceEmaAlpha = 1.5)
        ema.recordShow(configuration)

        nowMillis += 20_000
        // An alpha of 1.5 is out of range, so the default 0.3 blends 20 s with the 10 s seed to
        // give 13.
        assertEquals(0.3 * 20 + 0.7 * 10, ema.recordShow(configuration)!!.emaSecs, 1e-9)
    }

    @Test
    fun aStoredValueSeedsTheEmaAndTheGraceIsClamped() {
        // 60 / 3 = 20 s. 300 / 3 = 100 is cut to 30 s, and 3 / 3 = 1 is raised to 5 s. A negative
        // stored value is ignored, which leaves the 30 s seed and a 10 s grace.
        assertEquals(20.seconds, TimeoutGraceEma({ nowMillis }, MemoryStore(60.0)).graceBase(configuration))
        assertEquals(30.seconds, TimeoutGraceEma({ nowMillis }, MemoryStore(300.0)).graceBase(configuration))
        assertEquals(5.seconds, TimeoutGraceEma({ nowMillis }, MemoryStore(3.0)).graceBase(configuration))
        assertEquals(10.seconds, TimeoutGraceEma({ nowMillis }, MemoryStore(-1.0)).graceBase(configuration))
    }

    @Test
    fun withoutAFactorTheGraceIsThePreset() {
        val configuration = CacherConfiguration(configuration.adCalls, timeoutGrace = 10.seconds, requestedAdCacheCapacity = 3)

        // Without timeoutGraceEmaFactor, even a stored 300 leaves the preset 10 s.
        assertEquals(10.seconds, TimeoutGraceEma({ nowMillis }, MemoryStore(300.0)).graceBase(configuration))
    }
}
