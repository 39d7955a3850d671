package com.elvelin.inventory.navidad.core.storage

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultComparator
import com.elvelin.inventory.navidad.core.storage.comparators.AdUnitResultStateComparator
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.IdentityHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

@Suppress("unused")
open class AdStorageControllerImpl @AssistedInject constructor(
    @Assisted protected val adUnit: AdUnits
) : AdStorageController {

    @AssistedFactory
    interface Factory {
        fun create(
            adUnit: AdUnits
        ) : AdStorageControllerImpl
    }

    protected open val adUnitResultStateComparator = AdUnitResultStateComparator()

    private val adStorage: MutableList<AdUnitResult> = mutableListOf()
    private val adStorageLock = ReentrantLock()

    // Consumed callbacks keyed by result identity; invoked once a result is consumed
    // or evicted from storage.
    private val consumedCallbacks = IdentityHashMap<AdUnitResult, () -> Unit>()

    /**
     * No replay and one extra slot with DROP_OLDEST, so tryEmit never fails. A slow collector sees
     * only the latest Added, so treat it as a signal rather than a count.
     */
    private val _onResultAdded = MutableSharedFlow<AdResultEvent.Added>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val onResultAdded: SharedFlow<AdResultEvent.Added> = _onResultAdded.asSharedFlow()

    private val _onResultChanged = MutableSharedFlow<AdResultEvent.Changed>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val onResultChanged: SharedFlow<AdResultEvent.Changed> = _onResultChanged.asSharedFlow()

    /**
     * Consumed carries a provider id, so up to 100 pending events are buffered before the oldest
     * is dropped.
     */
    private val _onResultConsumed = MutableSharedFlow<AdResultEvent.Consumed>(
        extraBufferCapacity = 100,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    override val onResultConsumed: SharedFlow<AdResultEvent.Consumed> = _onResultConsumed.asSharedFlow()

    override fun addAdResult(adResult: AdUnitResult) {
        log("addAdResult($adResult) - Entry")
        adStorageLock.withLock {
            adStorage.add(adResult)
        }
        _onResultAdded.tryEmit(AdResultEvent.Added)
        log("addAdResult() - Exit")
    }

    override fun createAndAddAdResult(adAdapter: AdAdapter) {
        log("createAndAddAdResult(${adAdapter.adProviderId}) - Entry")
        val adResult = createAdUnitResult(adAdapter)
        addAdResult(adResult)
        log("createAndAddAdResult() - Exit")
    }

    /**
     * The monitor serializes whole calls, including the events and callbacks fired after
     * adStorageLock is released. Other methods take only adStorageLock, so they can run while a
     * callback from here is still executing.
     */
    @Synchronized
    override fun addAdCallResult(adAdapter: AdAdapter, onConsumed: () -> Unit) {
        var addAdResult = true
        var markConsumed = false
        val completedAdProviderIds = mutableListOf<String>()
        val callbacksToFire = mutableListOf<() -> Unit>()
        log("addAdCallResult(${adAdapter.adProviderId}) - Entry")
        adStorageLock.withLock {
            // Matches by AdAdapter equality and takes only the first matching result.
            val adResult = adStorage.firstOrNull { it.adAdapter == adAdapter }

            // If an ad result exists for the ad adapter provided, we check its current state and
            // take action if appropriate:
            //   - If READY, DISPLAYED, or ENDING, there is a chance the result will be used down
            //     the road but, we do not add it again since the ad is already in storage.
            //   - If EXPIRED, nothing is added; the ad is marked as consumed and the given
            //     callback is invoked.
            //   - If COMPLETED, the old result is removed as the eviction pass removes one: its
            //     Consumed event is sent and its callback invoked. A new result is added.
            if (adResult != null) {
                when (adResult.state) {
                    AdUnitResultStates.READY,
                    AdUnitResultStates.DISPLAYED,
                    AdUnitResultStates.ENDING -> {
                        log("Keeping existing ad ${adAdapter.adProviderId}:${adResult.state} in storage")
                        addAdResult = false
                    }
                    AdUnitResultStates.COMPLETED -> {
                        log("Removing ad ${adAdapter.adProviderId}:${adResult.state} from storage")
                        // Its Consumed event and callback fire after the lock, as for evicted
                        // results. addAdResult stays true, so the eviction pass below still runs.
                        adStorage.remove(adResult)
                        completedAdProviderIds.add(adResult.adAdapter.adProviderId)
                        consumedCallbacks.remove(adResult)?.let { callbacksToFire.add(it) }
                    }
                    AdUnitResultStates.EXPIRED -> {
                        markConsumed = true
                        addAdResult = false
                    }
                }
            }

            if (addAdResult) {
                // Evict READY, COMPLETED and EXPIRED results to make space for the new ad.
                // Only fire Consumed events for results that were actually displayed (COMPLETED),
                // not for READY results that were never shown.
                val expiredResults = adStorage.filter {
                    it.state == AdUnitResultStates.READY
                    || it.state == AdUnitResultStates.COMPLETED
                    || it.state == AdUnitResultStates.EXPIRED
                }
                expiredResults.forEach { r ->
                    // READY results were never shown, so their callbacks are dropped without firing.
                    if (r.state == AdUnitResultStates.READY)
                    {
                        consumedCallbacks.remove(r)
                    } else {
                        if (r.state == AdUnitResultStates.COMPLETED) {
                            completedAdProviderIds.add(r.adAdapter.adProviderId)
                        }
                        consumedCallbacks.remove(r)?.let { callbacksToFire.add(it) }
                    }
                    adStorage.remove(r)
                }

                // Add the new ad result and register its consumed callback.
                // Callbacks do NOT fire here — they are deferred until the result is consumed
                // (see onUpdateAdUnitResult) or until the result leaves storage.
                val newResult = createAdUnitResult(adAdapter)
                // DISPLAYED and ENDING results survive eviction, so storage can hold them
                // alongside this new READY result.
                adStorage.add(newResult)
                // Keyed by this instance, so only this exact object can later release the
                // callback.
                consumedCallbacks[newResult] = onConsumed
            }
        }

        // Fire consumed events for stale results that were evicted from storage
        completedAdProviderIds.forEach { providerId ->
            log("Marking ad $providerId as consumed (stale completed)")
            // Order after the lock is Consumed events, then evicted callbacks, then onConsumed for
            // an EXPIRED match, then Added.
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(providerId))
        }

        // Fire callbacks of evicted results
        callbacksToFire.forEach { it.invoke() }

        // Mark the ad as consumed outside the lock
        if (markConsumed) {
            log("Marking ad ${adAdapter.adProviderId} as consumed")
            // In the EXPIRED case onConsumed is never stored, so it runs exactly once, here.
            onConsumed()
        }

        if (addAdResult) {
            _onResultAdded.tryEmit(AdResultEvent.Added)
        }

        log("addAdCallResult() - Exit(added=$addAdResult)")
    }

    override fun onUpdateAdUnitResult(adUnitResult: AdUnitResult?) {
        log("onUpdateAdUnitResult(${adUnitResult?.adAdapter?.adProviderId}) - Entry")

        // A null result with no loaded entries still emits Changed. getStorageSize takes the lock
        // separately from the block below.
        if (adUnitResult == null && getStorageSize() == 0)
        {
            _onResultChanged.tryEmit(AdResultEvent.Changed)
        }
        // When an ad is displayed (or no result is given), mark COMPLETED results as EXPIRED.
        // Only fire Consumed for results that were actually COMPLETED (already shown).
        if (adUnitResult == null || adUnitResult.state == AdUnitResultStates.DISPLAYED)
        {
            val completedAdProviderIds = mutableListOf<String>()
            val callbacksToFire = mutableListOf<() -> Unit>()
            adStorageLock.withLock {
                adStorage.forEach { result ->
                    if (result.state == AdUnitResultStates.COMPLETED) {
                        // Result has been played - ad unit has expired at this state
                        log("Ad unit state changed to ${AdUnitResultStates.EXPIRED}")
                        // Mark expired results (they've played but can't be queued up)
                        result.state = AdUnitResultStates.EXPIRED
                        result.adAdapter.adProviderId?.let { completedAdProviderIds.add(it) }
                        consumedCallbacks.remove(result)?.let { callbacksToFire.add(it) }
                        // Runs under adStorageLock once per COMPLETED result, and only when a
                        // result was given. It passes the shown result's interval, not the
                        // expiring one's.
                        adUnitResult?.let { fireDismissedEvent(result.adAdapter, adUnitResult.shownTimeInterval) }
                    }
                }
            }
            // Fire consumed events outside the storage lock.
            // Pass the consumed provider's ID so external consumers can correlate.
            completedAdProviderIds.forEach {
                _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
            }
            // Fire callbacks outside the storage lock (same pattern as addAdCallResult).
            callbacksToFire.forEach { it.invoke() }
        }

        // When a result expires on show, fire Consumed and invoke its deferred callback.
        if (adUnitResult != null && adUnitResult.state == AdUnitResultStates.EXPIRED)
        {
            log("Marking ad ${adUnitResult.adAdapter.adProviderId} as consumed (expired on show)")
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(adUnitResult.adAdapter.adProviderId))
            val cb = adStorageLock.withLock {
                consumedCallbacks.remove(adUnitResult)
            }
            cb?.invoke()
        }
        log("onUpdateAdUnitResult() - Exit")
    }

    override fun expireAdResultForSelection(
        selectionId: Long,
        adAdapterId: String?
    ) {
        // A null adAdapterId expires every adapter of the selection. Already-expired results are
        // skipped, so no duplicate Consumed events are sent.
        logV("expireAdResultForSelection($selectionId, $adAdapterId) - Entry")
        val completedAdProviderIds = mutableListOf<String>()
        val cbs = mutableListOf<() -> Unit>()
        adStorageLock.withLock {
            adStorage
                .filter { it.state != AdUnitResultStates.EXPIRED }
                .filter { it.adAdapter.requestContext?.selectionId == selectionId }
                .filter { adAdapterId == null || adAdapterId == it.adAdapter.adProviderId }
                .forEach { result ->
                    result.adAdapter.cleanup()
                    result.state = AdUnitResultStates.EXPIRED
                    completedAdProviderIds.add(result.adAdapter.adProviderId)
                    consumedCallbacks.remove(result)?.let { cbs.add(it) }
                    log("Ad result expired for selection $selectionId $adAdapterId")
                }
        }
        completedAdProviderIds.forEach {
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
        }
        cbs.forEach { it.invoke() }
        logV("expireAdResultForSelection() - Exit")
    }

    /**
     * Expires DISPLAYED, ENDING and COMPLETED results whose network name matches ignoring case.
     * Unlike expireAdResultForSelection, this does not call cleanup.
     */
    override fun expireConsumedResultsForAdapter(adapter: AdAdapter) {
        log("expireConsumedResultsForAdapter(${adapter.adNetworkName}) - Entry")
        val completedAdProviderIds = mutableListOf<String>()
        val cbs = mutableListOf<() -> Unit>()
        adStorageLock.withLock {
            adStorage
                .filter { it.state != AdUnitResultStates.EXPIRED }
                .filter { it.state != AdUnitResultStates.READY }
                .filter { it.adAdapter.adNetworkName.equals(adapter.adNetworkName, true) }
                .forEach { result ->
                    // Result has been played - ad unit has expired at this state
                    log("Ad unit state changed to ${AdUnitResultStates.EXPIRED} (consumed)")
                    // Mark consumed results (they've played but can't be queued up)
                    result.state = AdUnitResultStates.EXPIRED
                    completedAdProviderIds.add(result.adAdapter.adProviderId)
                    consumedCallbacks.remove(result)?.let { cbs.add(it) }
                }
        }
        completedAdProviderIds.forEach {
            _onResultConsumed.tryEmit(AdResultEvent.Consumed(it))
        }
        cbs.forEach { it.invoke() }
        log("expireConsumedResultsForAdapter() - Exit")
    }

    override fun retrieveAdResult(comparator: AdUnitResultComparator?): AdUnitResult? {
        return retrieveAdResults(comparator)?.firstOrNull()
    }

    /**
     * Returns null rather than an empty list when every result is expired. A single result is
     * returned unsorted.
     */
    override fun retrieveAdResults(comparator: AdUnitResultComparator?): List<AdUnitResult>? {
        var results: List<AdUnitResult>? = null
        log("retrieveAdResults(${comparator?.javaClass?.simpleName}) - Entry")
        adStorageLock.withLock {
            val sourceList = adStorage.filter {
                it.state != AdUnitResultStates.EXPIRED
            }
            when (sourceList.size) {
                0 -> {
                    // No items to return - leave the result as null
                }
                1 -> {
                    // If there is only one item in storage which is not expired, return it without sorting rank
                    results = sourceList
                }
                else -> {
                    // We have more than one item, so we should return the sorted list.
                    adUnitResultStateComparator.deeperComparator = comparator
                    results = sourceList.sortedWith(adUnitResultStateComparator)
                }
            }
        }
        log("retrieveAdResults() - Exit($results)")
        return results
    }

    /**
     * Counts only results whose state is in the adapter's loaded states, not every entry.
     */
    override fun getStorageSize(): Int
    {
        var retVal = 0

        adStorageLock.withLock {
            retVal = adStorage.count { it.isLoaded }
        }

        return retVal
    }

    /**
     * Excludes load-invalid results. Network names are compared ignoring case.
     */
    override fun getStorageSizeForAdapter(adapter: AdAdapter): Int {
        return adStorageLock.withLock {
            adStorage
                .filter { !it.isLoadInvalid }
                .filter { it.adAdapter.adNetworkName.equals(adapter.adNetworkName, true) }
                .count()
        }
    }

    override fun getAdResultCount(state: AdUnitResultStates): Int {
        return adStorageLock.withLock {
            adStorage.count { it.state == state }
        }
    }

    /**
     * The list is a snapshot, but its elements are the live AdUnitResult objects, so state changes
     * made through them affect storage.
     */
    override val storage: List<AdUnitResult>
        get() {
            adStorageLock.withLock {
                return CopyOnWriteArrayList(adStorage)
            }
        }


    /**
     * Called while adStorageLock is held, so overrides run under the lock.
     */
    protected open fun fireDismissedEvent(adAdapter: AdAdapter, adShownTime: Long)
    {
        // Not implemented in Base. Derive to override if required.
    }

    /**
     * Both createAndAddAdResult and addAdCallResult build results through this, so overrides apply
     * to both paths.
     */
    protected open fun createAdUnitResult(adAdapter: AdAdapter): AdUnitResult {
        return AdUnitResult(adAdapter)
    }

    private fun log(message: String) {
        Timber.internal("core").d("[AdStorageControllerImpl] $adUnit $message")
    }

    private fun logV(message: String) {
        Timber.internal("core").v("[AdStorageControllerImpl] $adUnit $message")
    }

    private fun logW(throwable: Throwable, message: String) {
        Timber.internal("core").w(throwable, "[AdStorageControllerImpl] $adUnit $message")
    }
}
