/*
 * Exposes two switchable flags: test ads and development mode.
 */
package com.elvelin.inventory.navidad.a11.dev

interface A11DevelopmentModeService {
    val showTestAds: Boolean
    val isDevMode: Boolean

    fun setTestAds(value: Boolean)

    fun setDevMode(value: Boolean)
}
