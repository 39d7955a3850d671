/*
 * Turns a string map into placement identifiers and flags, using empty identifiers when keys are
 * missing.
 */
package com.elvelin.inventory.navidad.adapters.applovin.placements

data class ApplovinPlacementData(
	// Network related
	var zoneId: String,
	var sdkKey: String,
	var caching: Boolean,
	// Adapter related
	var isAutoRetryEnabled: Boolean
) {
	companion object {
		/**
		 * Caching is on only for exactly "1". Auto-retry is on unless the value is exactly "0", so
		 * an absent key enables it.
		 */
		fun makeFrom(map: Map<String, String>): ApplovinPlacementData {
			return ApplovinPlacementData(
				zoneId = map["zoneId"] ?: "",
				sdkKey = map["sdkKey"] ?: "",
				caching = map["caching"].equals("1"),
				isAutoRetryEnabled = map["autoRetry"] != "0" // May be null
			)
		}
	}
}
