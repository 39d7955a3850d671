package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import org.apache.commons.math3.distribution.NormalDistribution

/**
 * The standard normal distribution 𝒩(0, 1).
 */
object NormalMath {
    private val standardNormal = NormalDistribution(null, 0.0, 1.0)

    /** Φ(x): the probability that a standard normal is at most [x]. */
    fun cdf(x: Double): Double = standardNormal.cumulativeProbability(x)

    /** Φ⁻¹(p): the inverse of [cdf], for [p] in [0, 1]. */
    fun ppf(p: Double): Double = standardNormal.inverseCumulativeProbability(p)
}
