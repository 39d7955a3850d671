package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import java.math.BigDecimal

/**
 * Settings for sleeping after repeated no-fills: separate thresholds for EPSILON and GENERIC
 * no-fills, plus the [epsilon] tolerance.
 *
 * Defaults: `sleepAfterNoFillsEpsilon = 3`, `sleepAfterNoFillsGeneric = 10`.
 */
data class NoFillConfig(
    val sleepAfterNoFillsEpsilon: Int = DEFAULT_SLEEP_AFTER_NO_FILLS_EPSILON,
    /**
     * Non-negative tolerance. Default `0.01`.
     */
    val epsilon: BigDecimal = DEFAULT_EPSILON,
    val sleepAfterNoFillsGeneric: Int = DEFAULT_SLEEP_AFTER_NO_FILLS_GENERIC
) {

    /**
     * Validates the config eagerly; invalid values throw [IllegalArgumentException].
     */
    init {
        // Because copy() also runs this init block, copying with a zero threshold throws too.
        require(sleepAfterNoFillsEpsilon >= 1) { "sleepAfterNoFillsEpsilon must be >= 1" }
        require(sleepAfterNoFillsGeneric >= 1) { "sleepAfterNoFillsGeneric must be >= 1" }
        // signum ignores scale, so "0.00" is accepted as zero.
        require(epsilon.signum() >= 0) { "epsilon must be >= 0" }
    }

    companion object {
        const val DEFAULT_SLEEP_AFTER_NO_FILLS_GENERIC: Int = 10
        const val DEFAULT_SLEEP_AFTER_NO_FILLS_EPSILON: Int = 3

        /**
         * `0.01` — the default [epsilon].
         */
        val DEFAULT_EPSILON: BigDecimal = BigDecimal("0.01")
    }
}
