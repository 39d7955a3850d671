/*
 * Builds adapter settings from a loosely typed map and falls back to defaults when the map or a
 * key is missing or cannot be parsed.
 */
package com.elvelin.inventory.navidad.adapters.applovin.payloads

data class ApplovinPayloadData(
	// Adapter related
	var adRequestTimeoutSeconds: Int,
	var maxCap: Int,
	val disableAdaptiveBanners: Boolean? = false
) {
	companion object {
		private const val timeoutSecondsDefault = 10
		/**
		 * Each value is turned into a string first, so 15 and "15" both parse. A missing key
		 * becomes "null", which gives a 10-second timeout, a cap of 0 and a null banner flag
		 * rather than false.
		 */
		fun makeFrom(map: Map<String, Any>?): ApplovinPayloadData {
			return ApplovinPayloadData(
				adRequestTimeoutSeconds = (map ?: emptyMap())["adRequestTimeout"].toString()
					.toIntOrNull() ?: timeoutSecondsDefault,
				maxCap = (map ?: emptyMap())["maxCap"].toString().toIntOrNull() ?: 0,
				disableAdaptiveBanners = map?.get("dAB").toString().toBooleanStrictOrNull()
			)
		}
	}
}
