/*
 * Checks under Robolectric that the settings util stores three boolean flags and a blacklist
 * string for an Application and reads them back. The first test also shows that the values land in
 * the helper's preferences under the util's key constants, and that the helper hands out one
 * instance. The other tests show that each flag lives on its own key, and that storing null for
 * the blacklist reads back as null.
 */
package com.drateno.mas.utils

import com.drateno.mas.helper.Yodo1MasHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class Yodo1MasSettiingConfigUtilTest {
    /**
     * Robolectric gives each test a fresh Application with empty preferences, so one test's writes
     * don't reach the false defaults the later tests expect.
     */
    private val application = RuntimeEnvironment.getApplication()

    @Test
    fun storedSettingsReadBackThroughTheHelperPreferences() {
        Yodo1MasSettiingConfigUtil.setDebuglogEnableOnServer(application, true)
        Yodo1MasSettiingConfigUtil.setUmpEnableOnServer(application, true)
        Yodo1MasSettiingConfigUtil.setDebuggerEnableOnServer(application, true)
        Yodo1MasSettiingConfigUtil.setTDConfigBlackListOnServer(application, "td1,td2")

        assertTrue(Yodo1MasSettiingConfigUtil.isDebuglogEnableOnServer(application))
        assertTrue(Yodo1MasSettiingConfigUtil.isUmpEanbleOnServer(application))
        assertTrue(Yodo1MasSettiingConfigUtil.isDebuggerEanbleOnServer(application))
        assertEquals("td1,td2", Yodo1MasSettiingConfigUtil.getTDConfigBlackListOnServer(application))

        assertSame(Yodo1MasHelper.getInstance(), Yodo1MasHelper.getInstance())
        val preferences = Yodo1MasHelper.getInstance().getSharedPreferences(application)
        // Reading the raw key, with false as the default, proves the setter wrote to the helper's
        // file and not to a store of its own.
        assertTrue(preferences.getBoolean(Yodo1MasSettiingConfigUtil.KEY_DEBUGLOG_ENABLE_ONSERVER, false))
    }

    @Test
    fun eachFlagIsStoredApartFromTheOthers() {
        // Setting one flag must leave the other two at their false default.
        Yodo1MasSettiingConfigUtil.setUmpEnableOnServer(application, true)

        assertFalse(Yodo1MasSettiingConfigUtil.isDebuglogEnableOnServer(application))
        assertTrue(Yodo1MasSettiingConfigUtil.isUmpEanbleOnServer(application))
        assertFalse(Yodo1MasSettiingConfigUtil.isDebuggerEanbleOnServer(application))

        // Turning one flag off and another on shows that each write touches only its own key.
        Yodo1MasSettiingConfigUtil.setUmpEnableOnServer(application, false)
        Yodo1MasSettiingConfigUtil.setDebuggerEnableOnServer(application, true)
        assertFalse(Yodo1MasSettiingConfigUtil.isUmpEanbleOnServer(application))
        assertTrue(Yodo1MasSettiingConfigUtil.isDebuggerEanbleOnServer(application))
    }

    @Test
    fun blacklistIsNullUntilStoredAndAfterNullIsStored() {
        // An absent key reads as null.
        assertNull(Yodo1MasSettiingConfigUtil.getTDConfigBlackListOnServer(application))

        Yodo1MasSettiingConfigUtil.setTDConfigBlackListOnServer(application, "td1")
        // A null written after a real value must clear it, not keep "td1".
        Yodo1MasSettiingConfigUtil.setTDConfigBlackListOnServer(application, null)

        assertNull(Yodo1MasSettiingConfigUtil.getTDConfigBlackListOnServer(application))
    }
}
