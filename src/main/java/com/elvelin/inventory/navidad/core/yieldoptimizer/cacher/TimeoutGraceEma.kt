package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.Duration.Companion.seconds

/**
 * Exponential moving average of the interval between ad shows, used to derive the base of
 * [CacherConfiguration.timeoutGrace]. The average is optionally persisted through a [Store] and
 * seeded from it at construction.
 */
class TimeoutGraceEma(
    /** Injected clock returning epoch-milliseconds. */
    private val now: () -> Long,
    private val store: Store? = null,
) {

    /**
     * Persistence for the accepted EMA value.
     */
    interface Store {
        /** `null` before any accepted observation. */
        fun load(): Double?

        fun save(value: Double)
    }

    /**
     * Held only in memory. After a new instance is created, the first show returns null again even
     * when the EMA was seeded from the store.
     */
    private var lastShownAtMillis: Long? = null
    private var avgShowIntervalSecs: Double? = null

    init {
        // Seed the in-memory EMA from the store; only finite, positive values are used.
        avgShowIntervalSecs = store?.load()
            ?.takeIf(Double::isFinite)
            ?.takeIf { it > 0.0 }
    }

    /**
     * A recorded inter-show interval.
     *
     * @param intervalSecs The elapsed time since the previous show.
     * @param discarded True when the interval exceeded [maxSecs] and was not blended in.
     * @param emaSecs The running EMA after this show.
     */
    data class Sample(
        val intervalSecs: Double,
        val discarded: Boolean,
        val emaSecs: Double,
    )

    /**
     * Feed the show timeline; call once per presented ad. Returns `null` for the first show.
     *
     * Each interval `T` within the maximum is blended as `EMA ← α·T + (1−α)·EMA`; longer intervals
     * leave the EMA unchanged.
     */
    fun recordShow(configuration: CacherConfiguration): Sample? {
        val nowMillis = now()
        val previousMillis = lastShownAtMillis
        /**
         * Updated before the discard check, so a long gap still moves the baseline and the next
         * interval is measured from this show.
         */
        lastShownAtMillis = nowMillis
        // The first show has nothing to measure against; nothing is blended or persisted.
        if (previousMillis == null) return null

        /**
         * Example: 90_000 ms between shows gives 90.0 s.
         */
        val interval = (nowMillis - previousMillis) / MILLIS_PER_SECOND
        val max = maxSecs(configuration)
        val discarded = interval > max
        /**
         * Before any accepted observation this is the configuration seed. Example: preset 10s,
         * capacity 3, factor 1.0 gives a seed of 30s, and a 60s interval with α 0.3 gives 0.3·60 +
         * 0.7·30 = 39s.
         */
        val previousEma = effectiveShowIntervalSecs(configuration)
        val nextEma = showIntervalEma(previousEma, interval, configuration.timeoutGraceEmaAlpha, max)
        /**
         * Assigned even when discarded. The value is unchanged, but it pins the current seed, so
         * later configuration changes no longer reseed.
         */
        avgShowIntervalSecs = nextEma
        // Persist only accepted intervals — never an over-max observation.
        if (!discarded) store?.save(nextEma)
        return Sample(intervalSecs = interval, discarded = discarded, emaSecs = nextEma)
    }

    /** The base grace derived from the current show interval. */
    fun graceBase(configuration: CacherConfiguration): Duration = timeoutGraceBase(
        preset = configuration.timeoutGrace,
        avgShowIntervalSecs = effectiveShowIntervalSecs(configuration),
        emaFactor = configuration.timeoutGraceEmaFactor,
        adCacheCapacity = configuration.adCacheCapacity,
    )

    /**
     * The current EMA, or the seed derived from the configuration when nothing was recorded yet.
     */
    fun effectiveShowIntervalSecs(configuration: CacherConfiguration): Double =
        avgShowIntervalSecs ?: resolveEmaSeed(configuration.timeoutGrace, configuration.adCacheCapacity, configuration.timeoutGraceEmaFactor)

    /**
     * The interval above which a show interval is discarded, in seconds.
     */
    private fun maxSecs(configuration: CacherConfiguration): Double = resolveEmaMax(configuration.timeoutGraceEmaMax, configuration.timeoutGrace, configuration.adCacheCapacity)
        .toDouble(DurationUnit.SECONDS)

    companion object {
        private const val LOG_TAG = "TimeoutGraceEma"
        private const val MILLIS_PER_SECOND = 1000.0

        /**
         * EMA weight used when [CacherConfiguration.timeoutGraceEmaAlpha] is out of range.
         */
        const val ALPHA_DEFAULT = 0.3

        /**
         * Upper clamp of the EMA-derived grace, as a multiple of the preset.
         */
        const val MAX_FRACTION = 3.0

        /** Lower clamp of the EMA-derived grace, as a multiple of the preset. */
        const val MIN_FRACTION = 0.5

        /** Default discard threshold per cache slot, as a multiple of the preset grace. */
        const val MAX_DEFAULT_MULTIPLE = 3.0

        /**
         * `emaFactor · avgShowIntervalSecs / adCacheCapacity`, clamped to
         * [[MIN_FRACTION], [MAX_FRACTION]] times the preset. Falls back to the preset when there is
         * no factor, the capacity is zero, or the result is not a usable duration.
         */
        internal fun timeoutGraceBase(preset: Duration, avgShowIntervalSecs: Double, emaFactor: Double?, adCacheCapacity: Int): Duration {
            // `emaFactor == null` opts out of the EMA: the raw preset is used.
            if (emaFactor == null) return preset
            // capacity=0 would divide by zero.
            if (adCacheCapacity == 0) return preset
            // Example: factor 1.0, EMA 39s, capacity 3 gives 13s, which lies inside the [5s, 30s]
            // clamp for a 10s preset.
            val timeoutSecs = emaFactor * avgShowIntervalSecs / adCacheCapacity
            val candidate = timeoutSecs.takeIf(Double::isFinite)?.takeIf { it > 0.0 }?.seconds
            // Non-finite, non-positive or overflowing results are logged and replaced by the preset.
            if (candidate == null || !candidate.isFinite()) {
                YoLog.e(
                    LOG_TAG,
                    "EMA-derived timeoutGrace is not a usable duration (factor=$emaFactor, " +
                        "ema=${avgShowIntervalSecs}s, capacity=$adCacheCapacity); using preset ${preset.toLogString()}",
                )
                return preset
            }
            // A zero preset collapses both bounds to zero. A negative preset puts the lower bound
            // above the upper, and coerceIn throws.
            return candidate.coerceIn(preset * MIN_FRACTION, preset * MAX_FRACTION)
        }

        /**
         * Resolve the over-show discard threshold: the [configured] override, or by default
         * `timeoutGrace · MAX_DEFAULT_MULTIPLE · max(adCacheCapacity, 1)`.
         */
        internal fun resolveEmaMax(configured: Duration?, timeoutGrace: Duration, adCacheCapacity: Int): Duration {
            if (configured != null) {
                return configured
            }

            // Zero or negative capacity counts as one slot. Example: grace 10s, capacity 3 gives a
            // 90s threshold.
            val capacity = adCacheCapacity.coerceAtLeast(1)
            return timeoutGrace * MAX_DEFAULT_MULTIPLE * capacity
        }

        /**
         * The EMA seed in seconds: `timeoutGrace · max(adCacheCapacity, 1) / emaFactor`, where a
         * missing, non-finite or non-positive [emaFactor] counts as `1`.
         */
        internal fun resolveEmaSeed(timeoutGrace: Duration, adCacheCapacity: Int, emaFactor: Double?): Double {
            val validFactor = if (emaFactor != null && !emaFactor.isInfinite() && !emaFactor.isNaN() && emaFactor > 0.0) {
                emaFactor
            } else {
                1.0
            }
            val cap = adCacheCapacity.coerceAtLeast(1)
            // This seed is the inverse of timeoutGraceBase: factor·(preset·cap/factor)/cap =
            // preset. Until a show is recorded, graceBase therefore returns the preset whenever
            // capacity ≥ 1. Example: 10s, capacity 3, factor 1.5 gives 20s.
            return timeoutGrace.toDouble(DurationUnit.SECONDS) * cap / validFactor
        }

        /**
         * One EMA step: blends [intervalSecs] into [previous] with weight [alpha], or keeps
         * [previous] when the interval is over [maxSecs].
         */
        internal fun showIntervalEma(previous: Double, intervalSecs: Double, alpha: Double, maxSecs: Double): Double = if (intervalSecs > maxSecs) {
            // Over-max intervals skip resolveEmaAlpha, so a bad α is not logged for them.
            previous
        } else {
            val a = resolveEmaAlpha(alpha)
            // α = 1 replaces the EMA with the latest interval. Smaller α gives more weight to
            // history.
            a * intervalSecs + (1.0 - a) * previous
        }

        /**
         * Validate the EMA weight: it must be finite and in `(0, 1]`. An out-of-range α falls back
         * to [ALPHA_DEFAULT] and logs.
         */
        internal fun resolveEmaAlpha(alpha: Double): Double = if (alpha.isInfinite() || alpha.isNaN() || alpha <= 0.0 || alpha > 1.0) {
            // Logged on every accepted show while α stays out of range.
            YoLog.e(
                LOG_TAG,
                "timeoutGraceEmaAlpha must be finite and in (0, 1], got $alpha; using default $ALPHA_DEFAULT",
            )
            ALPHA_DEFAULT
        } else {
            alpha
        }
    }
}
