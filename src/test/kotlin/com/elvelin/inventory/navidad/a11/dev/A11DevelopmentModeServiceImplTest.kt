/*
 * Checks that switching test ads also switches the process-wide RTB test mode, while development
 * mode changes only its own flag.
 */
package com.elvelin.inventory.navidad.a11.dev

import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class A11DevelopmentModeServiceImplTest {
    private val service: A11DevelopmentModeService = A11DevelopmentModeServiceImpl()

    /**
     * RtbRuntimeConfig is a global object that outlives each test instance, so it is reset here to
     * keep one test's state out of the next.
     */
    @After
    fun resetRtbTestMode() = RtbRuntimeConfig.setRtbTestMode(false)

    @Test
    fun testAdsSwitchTheRtbTestModeWithThem() {
        service.setTestAds(true)
        assertTrue(service.showTestAds)
        assertTrue(RtbRuntimeConfig.rtbTestMode)

        service.setTestAds(false)
        assertFalse(service.showTestAds)
        assertFalse(RtbRuntimeConfig.rtbTestMode)
    }

    @Test
    fun devModeStaysLocal() {
        service.setDevMode(true)

        assertTrue(service.isDevMode)
        assertFalse(service.showTestAds)
        assertFalse(RtbRuntimeConfig.rtbTestMode)
    }
}
