package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

/**
 * Strategy for when price discovery is updated: on load, on the ad revenue callback, or on both.
 */
enum class PriceDiscoveryUpdateOn(val backendValue: String) {
    /**
     * Wire values are matched case-sensitively, so "load" is not LOAD and maps to BOTH.
     */
    LOAD("LOAD"),
    AD_REVENUE_CALLBACK("AD_REVENUE_CALLBACK"),
    BOTH("BOTH"),
    ;

    /** Whether this strategy updates on load. */
    val updatesOnLoad: Boolean get() = this != AD_REVENUE_CALLBACK

    /** Whether this strategy updates on the ad revenue callback. */
    val updatesOnAdRevenue: Boolean get() = this != LOAD

    /**
     * The fallback BOTH sets both updatesOnLoad and updatesOnAdRevenue.
     */
    companion object {
        /**
         * Map the backend wire value to the enum. Unknown or `null` values fall back to [BOTH].
         */
        fun fromBackendValue(value: String?): PriceDiscoveryUpdateOn =
            entries.firstOrNull { it.backendValue == value } ?: BOTH
    }
}
