package com.elvelin.inventory.navidad.logging

import com.elvelin.felis.base.logger.Marker
import com.elvelin.felis.base.logger.MarkerFactory
import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.api.core.AdUnits

/**
 * Logging markers for different ad formats used throughout the Navidad logging system.
 *
 * These markers enable filtering and categorization of log messages related to specific
 * ad types during debugging and monitoring. Each marker corresponds to a particular
 * ad format and can be used to isolate logs for targeted analysis.
 *
 * @property marker The underlying [Marker] instance from Felis logging facade.
 */
enum class LogMarkers(val marker: Marker) {
    /**
     * Common marker for general ad-related logging.
     */
    COMMON(MarkerFactory.getMarker("COMMON")),

    /**
     * Marker for banner ad logging.
     */
    BANNER(MarkerFactory.getMarker("BANNER")),

    /**
     * Marker for rewarded ad logging.
     */
    REWARDED(MarkerFactory.getMarker("REWARDED")),

    /**
     * Marker for native ad logging.
     */
    NATIVE(MarkerFactory.getMarker("NATIVE")),

    /**
     * Marker for MREC (Medium Rectangle) ad logging.
     */
    MREC(MarkerFactory.getMarker("MREC")),

    /**
     * Marker for interstitial ad logging.
     */
    INTERSTITIAL(MarkerFactory.getMarker("INTERSTITIAL")),

    /**
     * Marker for splash screen ad logging.
     */
    SPLASH(MarkerFactory.getMarker("SPLASH")),

    /**
     * Marker for AutoNews ad logging.
     */
    AUTO_NEWS(MarkerFactory.getMarker("AUTONEWS"))

    /**
     * This semicolon ends the constant list and must stay, because the enum declares a companion
     * object after the constants. AUTO_NEWS registers its marker as "AUTONEWS", so log filters
     * must match that string, not the constant name.
     */
    ;

    /**
     * Both overloads return COMMON's marker when the argument is null. The elvis applies to the
     * whole let result, so a null from getLogMarker also falls back to COMMON. For AdUnits, a null
     * type does the same.
     */
    companion object {

        /**
         * Returns the appropriate log marker for the given [AdUnits] ad unit.
         *
         * This method maps the ad unit's type to its corresponding logging marker. If the ad unit
         * or its type is null or not explicitly mapped, it returns the [COMMON] marker as a fallback.
         *
         * @param adUnits The ad unit to get the log marker for.
         * @return The [Marker] corresponding to the ad unit's type, or [COMMON] if not found.
         */
        @Deprecated("Replace with adUnits.logMarker")
        fun getFor(adUnits: AdUnits?): Marker =
            adUnits?.type?.let { getLogMarker(it) }
                ?: COMMON.marker

        /**
         * Returns the appropriate log marker for the given [AdTypes] ad type.
         *
         * This method maps ad types to their corresponding logging markers. If the ad type
         * is null or not explicitly mapped, it returns the [COMMON] marker as a fallback.
         *
         * @param adType The ad type to get the log marker for.
         * @return The [Marker] corresponding to the ad type, or [COMMON] if not found.
         */
        @Deprecated("Replace with adType.logMarker")
        fun getFor(adType: AdTypes?): Marker =
            adType?.let { getLogMarker(it) }
                ?: COMMON.marker
    }
}
