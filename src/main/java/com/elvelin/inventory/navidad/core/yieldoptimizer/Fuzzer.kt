package com.elvelin.inventory.navidad.core.yieldoptimizer

import com.elvelin.inventory.navidad.core.pricediscovery.hybrid.NormalMath
import kotlin.math.abs
import kotlin.random.Random

/**
 * Fuzzer — randomize a numeric value around a nominal point, with its bound
 * relative to the nominal given as a fraction (e.g. 0.20 = the result stays
 * within ±20% of the value).
 *
 * Stateless singleton. Invalid parameters are logged and the input is returned unchanged.
 */
object Fuzzer {

    /**
     * Uniform jitter: [value] multiplied by U(1 − p, 1 + p). Symmetric band
     * around the nominal.
     */
    fun uniform(value: Double, percent: Double): Double =
        uniformRange(value, lowerPercent = percent, upperPercent = percent)

    /**
     * Uniform jitter with SEPARATE down/up bounds: [value] multiplied by
     * U(1 − [lowerPercent], 1 + [upperPercent]). The symmetric [uniform]
     * is the `lowerPercent == upperPercent` special case.
     */
    fun uniformRange(value: Double, lowerPercent: Double, upperPercent: Double): Double {
        if (!validPercent(lowerPercent, "lowerPercent") || !validPercent(upperPercent, "upperPercent")) {
            return value
        }
        // A zero value, or a zero total band, leaves no room to sample, so the input comes back
        // unchanged.
        val (lo, hi) = bounds(value, lowerPercent, upperPercent) ?: return value
        return Random.nextDouble(lo, hi)
    }

    /**
     * Normal jitter: a bell curve clustered around [value], its spread set by
     * [sigma] (an ABSOLUTE value-space standard deviation) and hard-bounded to the
     * ±[maxPercent]-of-[value] band — the samples are drawn from a normal
     * distribution truncated to exactly that band.
     */
    fun normal(value: Double, sigma: Double, maxPercent: Double): Double {
        if (!validPercent(maxPercent, "maxPercent") || !validSigma(sigma)) {
            return value
        }

        val (lo, hi) = bounds(value, lowerPercent = maxPercent, upperPercent = maxPercent) ?: return value
        // Bounds in z-space; e.g. value 10, maxPercent 0.2, sigma 1 gives lo 8, hi 12 and z in
        // (−2, 2).
        val zLo = (lo - value) / sigma
        val zHi = (hi - value) / sigma
        val z = truncatedStandardNormal(zLo, zHi)

        // The clamp pulls an infinite z from the tail guards, and any rounding past the band, back
        // to lo or hi.
        return (value + sigma * z).coerceIn(lo, hi)
    }

    /**
     * Normal jitter with the spread given as a RELATIVE fraction of the value:
     * sigma = |value| × [sigmaPercent].
     */
    fun normalRelative(value: Double, sigmaPercent: Double, maxPercent: Double): Double {
        if (!validPercent(sigmaPercent, "sigmaPercent")) {
            return value
        }
        // A zero value gives sigma 0, which normal rejects with a log, returning the value
        // unchanged.
        val sigma = abs(value) * sigmaPercent
        return normal(value, sigma, maxPercent)
    }

    /**
     * Log-normal jitter: [value] multiplied by `exp(sigma · z)`, where z is a
     * standard normal truncated so the multiplier stays within
     * (1 − [maxPercent], 1 + [maxPercent]); the result is also clamped to the
     * ±[maxPercent]-of-[value] band.
     */
    fun logNormal(value: Double, sigma: Double, maxPercent: Double): Double {
        if (!validPercent(maxPercent, "maxPercent") || !validSigma(sigma)) {
            return value
        }

        val (lo, hi) = bounds(value, lowerPercent = maxPercent, upperPercent = maxPercent) ?: return value
        // For maxPercent ≥ 1 the lower multiplier 1 − maxPercent is not positive and has no log,
        // so z is unbounded below.
        val zLo = if (maxPercent >= 1.0) Double.NEGATIVE_INFINITY
                  else kotlin.math.ln(1.0 - maxPercent) / sigma
        // E.g. maxPercent 0.2, sigma 0.1 puts z in about (−2.23, 1.82), since ln 0.8 and ln 1.2
        // differ in size.
        val zHi = kotlin.math.ln(1.0 + maxPercent) / sigma
        val z = truncatedStandardNormal(zLo, zHi)

        return (value * kotlin.math.exp(sigma * z)).coerceIn(lo, hi)
    }

    /**
     * Truncated standard normal Z ~ 𝒩(0,1) conditioned on Z ∈ (zLo, zHi), by
     * inverse-CDF: Z = Φ⁻¹(Φ(zLo) + U·(Φ(zHi) − Φ(zLo))), U ~ U(0,1).
     * CDF/PPF via NormalMath.
     */
    private fun truncatedStandardNormal(zLo: Double, zHi: Double): Double {
        val cdfLo = NormalMath.cdf(zLo)
        val cdfHi = NormalMath.cdf(zHi)
        val u = openUnit()
        val target = cdfLo + u * (cdfHi - cdfLo)

        // Φ of a far bound can round to exactly 0 or 1; the matching infinity is returned instead
        // of calling ppf, and the caller clamps it.
        if (target <= 0.0) return Double.NEGATIVE_INFINITY
        if (target >= 1.0) return Double.POSITIVE_INFINITY

        return NormalMath.ppf(target)
    }

    /** The [lo, hi] band around [value], or null when the bounds degenerate (no fuzz). */
    private fun bounds(value: Double, lowerPercent: Double, upperPercent: Double): Pair<Double, Double>? {
        // abs keeps lo below hi for negative values too.
        val scale = abs(value)
        val lo = value - lowerPercent * scale
        val hi = value + upperPercent * scale

        val width = hi - lo

        if (width.isInfinite() || width.isNaN() || hi <= lo) return null
        return Pair(lo, hi)
    }

    /** A uniform sample strictly inside (0, 1) — excludes 0. */
    private fun openUnit(): Double {
        while (true) {
            val u = Random.nextDouble()
            if (u > 0.0) return u
        }
    }

    private fun validPercent(percent: Double, name: String): Boolean {
        if (percent.isInfinite() || percent.isNaN() || percent < 0.0) {
            logInternalE("$name must be a finite fraction >= 0, got $percent; returning input unchanged")
            return false
        }
        return true
    }

    private fun validSigma(sigma: Double): Boolean {
        if (sigma.isInfinite() || sigma.isNaN() || sigma <= 0.0) {
            logInternalE("sigma must be finite and > 0, got $sigma; returning input unchanged")
            return false
        }
        return true
    }

    private fun logInternalE(log: String) = YoLog.e("Fuzzer", log)
}
