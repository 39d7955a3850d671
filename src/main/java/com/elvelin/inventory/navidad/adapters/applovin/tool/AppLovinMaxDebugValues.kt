/*
 * Holds debug switches in volatile fields, so a write from one thread is visible to readers on
 * others.
 */
package com.elvelin.inventory.navidad.adapters.applovin.tool

internal object AppLovinMaxDebugValues {
	@Volatile var verboseLogging: Boolean = false
	@Volatile var creativeDebuggerEnabled: Boolean = false
	@Volatile var testAds: Boolean = false
}
