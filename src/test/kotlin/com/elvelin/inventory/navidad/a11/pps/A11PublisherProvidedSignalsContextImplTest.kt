/*
 * Checks that each publisher signal appears in its StateFlow, that the user id is mirrored into
 * the shared UidProvider, and that null clears both.
 */
package com.elvelin.inventory.navidad.a11.pps

import com.elvelin.felis.core.info.UidProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class A11PublisherProvidedSignalsContextImplTest {
    private val signals: A11PublisherProvidedSignalsContext = A11PublisherProvidedSignalsContextImpl()

    /**
     * UidProvider is a global object that outlives each test instance, so its value is cleared
     * after every test.
     */
    @After
    fun resetUid() {
        UidProvider.uid.value = null
    }

    @Test
    fun signalsShowInTheirStateFlows() {
        signals.setUserId("user-1")
        signals.setInstalledApps(listOf("com.example.app"))
        signals.setPaidUser(true)

        assertEquals("user-1", signals.userId.value)
        assertEquals("user-1", UidProvider.uid.value)
        assertEquals(listOf("com.example.app"), signals.installedApps.value)
        assertEquals(true, signals.isPaidUser.value)
    }

    @Test
    fun signalsAreNullUntilSetAndNullClearsThem() {
        assertNull(signals.userId.value)
        assertNull(signals.installedApps.value)
        assertNull(signals.isPaidUser.value)

        signals.setUserId("user-1")
        // False is set before null, so the later null check shows a cleared flag and not one that
        // was never set.
        signals.setPaidUser(false)
        // Null after a real id must clear both the signal and UidProvider, not be ignored.
        signals.setUserId(null)
        signals.setPaidUser(null)

        assertNull(signals.userId.value)
        assertNull(UidProvider.uid.value)
        assertNull(signals.isPaidUser.value)
    }
}
