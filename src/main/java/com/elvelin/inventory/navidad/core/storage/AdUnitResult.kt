/*
 * Tracks one ad adapter's result: its lifecycle state, rank and shown time, with load checks that
 * test the current state against the adapter's state sets.
 */
package com.elvelin.inventory.navidad.core.storage

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import java.math.BigDecimal
import timber.log.Timber

open class AdUnitResult(open val adAdapter: AdAdapter) {

    var state = AdUnitResultStates.READY
    var rank: BigDecimal? = null
    var shownTimeInterval = 0L
        protected set
    /**
     * False when the adapter gives no loaded-state set.
     */
    val isLoaded: Boolean
        get() = adAdapter.storageLoadedStates?.contains(state) ?: false
    val isLoadInvalid: Boolean
        get() = adAdapter.storageLoadInvalidStates?.contains(state) ?: false

    /**
     * Recording a shown time also moves the result to EXPIRED.
     */
    open fun updateShownTimeInterval(timeInterval: Long) {
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval(timeInterval) - Entry")
        state = AdUnitResultStates.EXPIRED
        shownTimeInterval = timeInterval
        Timber.v("${adAdapter.adProviderId} updateShownTimeInterval() - Exit($state)")
    }

    override fun toString(): String {
        return "AdUnitResult(adProviderId=${adAdapter.adProviderId}, state=${state.name}, shownTimeInterval=$shownTimeInterval"
    }
}
