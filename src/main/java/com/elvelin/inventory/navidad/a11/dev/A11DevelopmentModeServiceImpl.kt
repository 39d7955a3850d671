/*
 * Holds two in-memory development flags for the running process; switching test ads also pushes
 * the same value into RtbRuntimeConfig for RTB test mode, while dev mode stays local.
 */
package com.elvelin.inventory.navidad.a11.dev

import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig

import javax.inject.Inject

class A11DevelopmentModeServiceImpl @Inject constructor() : A11DevelopmentModeService {

    private var testAds: Boolean = false
    private var devMode: Boolean = false

    override val showTestAds: Boolean get() = testAds
    override val isDevMode: Boolean get() = devMode

    override fun setTestAds(value: Boolean) {
        testAds = value
        RtbRuntimeConfig.setRtbTestMode(value)
    }

    override fun setDevMode(value: Boolean) {
        devMode = value
    }
}
