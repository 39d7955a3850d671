package com.elvelin.inventory.navidad.core.common

/**
 * Runtime switches of the RTB adapters; the test mode follows the development mode service.
 */
object RtbRuntimeConfig {

    @Volatile
    var rtbTestMode: Boolean = false
        private set

    fun setRtbTestMode(value: Boolean) {
        rtbTestMode = value
    }
}
