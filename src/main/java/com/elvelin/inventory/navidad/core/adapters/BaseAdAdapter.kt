/*
 * Base class for ad network adapters that run a load request and pass the network's load, show,
 * click and dismiss events on to an AdAdapterCallbackDispatcher. A load starts with loadNewAd or
 * prepareNewAd, which store the RequestContext and then call the subclass's loadAd. The subclass
 * reports results through the invoke* methods, and cleanup() ends the cycle. Most dispatcher
 * access and the cleaned-up flag are guarded by one reentrant lock. Many dispatches are posted to
 * the main thread through TaskExecutorService.
 */
package com.elvelin.inventory.navidad.core.adapters

import android.app.Activity

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.api.adapter.errors.AdShowError
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.dispatcher.AdAdapterCallbackDispatcher
import com.elvelin.inventory.navidad.core.adapters.filters.AdapterFilter
import com.elvelin.inventory.navidad.core.common.AdapterFilters
import com.elvelin.inventory.navidad.core.common.CallbackVerification
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.storage.AdUnitResultStates
import com.elvelin.sirius.api.AdImpressionValue
import com.elvelin.sirius.api.AdInfo
import com.elvelin.sirius.api.ValuationMethod

import java.util.HashMap
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

import timber.log.Timber

public abstract class BaseAdAdapter(
    override val creationContext: AdapterCreationContext,
    public val appServices: AppServices,
    override val adAdapterCallbackDispatcher: AdAdapterCallbackDispatcher
) : AdAdapter {

    public var adUnit: AdUnits? = null

    override var score: Double? =
        creationContext.common.score

    override var eventMetadata: EventMetadata? = null

    override val adProviderId: String =
        creationContext.common.adProviderId

    override val adNetworkName: String =
        creationContext.common.adNetworkName

    /**
     * Each read rebuilds the AdInfo, so values from the request context win over the creation-time
     * defaults. For example, with no request context and expectedCPM 1.5, the price is BigDecimal
     * 1.5. The valuation method then falls back to the common one or UNKNOWN, and the currency is
     * null. With no price at all, the impression value is null.
     */
    override val adInfo: AdInfo
        get() {
            val revenuePartner =
                requestContext?.revenuePartner
                    ?: requestContext?.tailMediationPartner
                    ?: creationContext.common.fallbackRevenuePartner
            val price =
                requestContext?.revenuePrice
                    ?: creationContext.common.expectedCPM?.toBigDecimal()
            val valuationMethod =
                requestContext?.valuationMethod
                    ?: creationContext.common.valuationMethod
                    ?: ValuationMethod.UNKNOWN
            val valuationCurrency = requestContext?.valuationCurrency

            return AdInfo(
                creationContext.common.adProviderId,
                creationContext.common.adNetworkName,
                revenuePartner,
                price?.let {
                    AdImpressionValue(valuationMethod, it, valuationCurrency)
                }
            )
        }

    /**
     * Taken once at construction, so the id stays fixed for the whole life of this object across
     * repeated loads.
     */
    public val adapterInstanceId: Long = AdapterInstanceIdProvider.INSTANCE.nextId()

    override var tailMediationAdjustmentFactor: Double? = null

    override var adjustmentFactor: Double? = null

    override val adapterLoadTimeoutMillis =
        creationContext.common.adapterLoadTimeoutMillis

    override var requestContext: RequestContext? = null

    override var isOfflineAd: Boolean = false

    override var storageCount: Int = 0

    public var isMaxAdapter: Boolean = false

    /**
     * States in which a stored ad of this adapter counts as loaded. EXPIRED is the only state
     * listed as invalid.
     */
    override val storageLoadedStates: List<AdUnitResultStates> =
        listOf(AdUnitResultStates.READY, AdUnitResultStates.DISPLAYED)

    override val storageLoadInvalidStates: List<AdUnitResultStates> =
        listOf(AdUnitResultStates.EXPIRED)

    protected abstract fun cleanupAdapter()

    /**
     * A null request context counts as not split, so events then take the dispatch* path.
     */
    private fun isSplitCallbackDispatcher(): Boolean {
        return requestContext?.useSplitCallbackDispatcher == true
    }

    /**
     * Stops cleanupAdapter from being scheduled twice in one load cycle. loadNewAd and
     * prepareNewAd set it back to false before calling loadAd.
     */
    private var isAdapterCleanedUp = false

    /**
     * The lock must be reentrant because loadNewAd and onAdTimeout call cleanup() while already
     * holding it, and cleanup() takes it again.
     */
    private val adAdapterCallbackDispatcherLock: Lock by lazy { ReentrantLock() }

    public val taskExecutorService: TaskExecutorService =
        appServices.taskExecutorService

    /**
     * Lazy, so it captures adUnit as it is on first access. A later change to adUnit does not
     * reach an already created instance.
     */
    public val callbackVerification: CallbackVerification by lazy {
        CallbackVerification(
            adNetworkName = creationContext.common.adNetworkName,
            adUnit = this.adUnit
        )
    }

    /**
     * Returns the first filter that rejects the current filterContext, and later filters are never
     * checked. A TEST_SDK_FILTER turns on testVerifySdk only if it comes before the first match or
     * there is no match.
     */
    private fun getActiveAdapterFilter(adapterFilters: List<AdapterFilter>): AdapterFilter? {
        val filterContext = filterContext
        for (filter in adapterFilters) {
            if (filter.adapterFilterType == AdapterFilters.TEST_SDK_FILTER) {
                callbackVerification.testVerifySdk = true
            }
            if (filter.isFiltered(filterContext)) {
                logInternal(
                    "Adapter ${creationContext.common.adProviderId} is being filtered by ${filter.adapterFilterType.filterId} because ${filter.filterReason}"
                )
                return filter
            }
        }
        return null
    }

    protected fun getActiveAdapterFilter(): AdapterFilter? {
        return getActiveAdapterFilter(creationContext.common.adapterFilters)
    }

    /**
     * Must be called on the main thread. The adjustment factors are copied only for a non-null
     * context, so a null context keeps the previous values. A filtered request is reported as
     * filtered and cleaned up without calling loadAd.
     */
    override fun loadNewAd(
        adAdapterLoadCallback: AdAdapterLoadCallback?,
        activity: Activity,
        requestContext: RequestContext?
    ) {
        taskExecutorService.ensureMainThread()
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.setAdAdapterLoadCallback(adAdapterLoadCallback)
            this.requestContext = requestContext
            if (requestContext != null) {
                tailMediationAdjustmentFactor = requestContext.tailMediationAdjustmentFactor
                adjustmentFactor = requestContext.adjustmentFactor
            }
            getActiveAdapterFilter()?.let {
                logInternal(
                    "Adapter ${creationContext.common.adProviderId} is filtered and will not be shown"
                )
                adAdapterCallbackDispatcher.dispatchAdRequestFiltered(this, it)
                cleanup()
            } ?: run {
                adAdapterCallbackDispatcher.dispatchAdRequested(this)
                isAdapterCleanedUp = false
                loadAd(activity)
            }
        }
    }

    /**
     * Uses tryLock so a timeout never blocks. It returns false when another thread holds the lock,
     * and then nothing is dispatched. It returns true once the failure was dispatched and cleanup
     * ran.
     */
    public override fun onAdTimeout(): Boolean {
        logInternal("onAdTimeout() - invoked")
        val isHandledSuccessfully =
            adAdapterCallbackDispatcherLock.tryLock().also { acquiredLock ->
                if (acquiredLock) {
                    try {
                        adAdapterCallbackDispatcher.dispatchAdLoadFailed(
                            adAdapter = this,
                            throwable = AdRequestError(
                                error = AdAdapterLoadErrors.TIMEOUT,
                                message = "Adapter timed out"
                            )
                        )
                        cleanup()
                    } finally {
                        adAdapterCallbackDispatcherLock.unlock()
                    }
                }
            }
        logInternal("onAdTimeout() - isHandledSuccessfully = $isHandledSuccessfully - Exit")
        return isHandledSuccessfully
    }

    /**
     * Stores the given context as a side effect, so a later adInfo read or load uses it.
     */
    override fun getActiveAdapterFilter(requestContext: RequestContext): AdapterFilter? {
        this.requestContext = requestContext
        return getActiveAdapterFilter()
    }

    /**
     * Also replaces adUnit, which changes what a not yet created callbackVerification will
     * capture.
     */
    override fun getActiveAdapterFilterByAdUnit(adUnit: AdUnits): AdapterFilter? {
        this.adUnit = adUnit
        return getActiveAdapterFilter()
    }

    /**
     * Unlike loadNewAd, this resets the dispatcher first, registers a processor callback, skips
     * filtering and sends no ad-requested event before loadAd.
     */
    override fun prepareNewAd(
        adAdapterLoadCallback: AdAdapterProcessorLoadCallback?,
        activity: Activity,
        requestContext: RequestContext
    ) {
        logInternal("prepareNewAd")
        taskExecutorService.ensureMainThread()
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.resetDispatcher()
            adAdapterCallbackDispatcher.setAdAdapterProcessorLoadCallback(adAdapterLoadCallback)
            this.requestContext = requestContext
            isAdapterCleanedUp = false
            loadAd(activity)
        }
    }

    protected abstract fun loadAd(activity: Activity)

    /**
     * Runs on the calling thread under the lock. Split mode uses the dispatcher's invoke path, and
     * the other mode its dispatch path.
     */
    public fun invokeAdLoaded() {
        logInternal("invokeAdLoaded")
        adAdapterCallbackDispatcherLock.withLock {
            if (isSplitCallbackDispatcher()) {
                adAdapterCallbackDispatcher.invokeAdLoaded(adAdapter = this)
            } else {
                adAdapterCallbackDispatcher.dispatchAdLoaded(adAdapter = this)
            }
        }
    }

    /**
     * The lock is held only while the task is handed to the main-thread executor. Cleanup follows
     * only in non-split mode; in split mode the adapter stays uncleaned.
     */
    public fun invokeAdLoadFailed(adRequestError: AdRequestError) {
        logInternal("invokeAdLoadFailed $adRequestError")
        adAdapterCallbackDispatcherLock.withLock {
            taskExecutorService.executeTaskOnMainThread {
                if (isSplitCallbackDispatcher()) {
                    adAdapterCallbackDispatcher.invokeAdLoadFailed(
                        adAdapter = this,
                        throwable = adRequestError
                    )
                } else {
                    adAdapterCallbackDispatcher.dispatchAdLoadFailed(
                        adAdapter = this,
                        throwable = adRequestError
                    )
                    cleanup()
                }
            }
        }
    }

    public fun invokeAdShown() {
        logInternal("invokeAdShown")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShown(adAdapter = this, adSequence = null)
        }
    }

    /**
     * Same as the overload above, but passes a show sequence number, which may be null.
     */
    public fun invokeAdShown(sequence: Int?) {
        logInternal("invokeAdShown sequence=$sequence")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShown(adAdapter = this, adSequence = sequence)
        }
    }

    public fun invokeAdShownCallback() {
        logInternal("invokeAdShownCallback")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShownForCallback(adAdapter = this)
        }
    }

    public fun invokeAdClicked() {
        logInternal("invokeAdClicked")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdClicked(adAdapter = this)
        }
    }

    /**
     * Unlike the other events, expand and collapse are sent straight on the calling thread,
     * without logging or a main-thread post.
     */
    public fun invokeAdExpanded() {
        adAdapterCallbackDispatcher.dispatchAdExpanded(adAdapter = this)
    }

    public fun invokeAdCollapsed() {
        adAdapterCallbackDispatcher.dispatchAdCollapsed(adAdapter = this)
    }

    /**
     * Callers choose whether a dismissal ends the adapter. Cleanup, when requested, runs after the
     * dismissed event inside the same main-thread task.
     */
    public open fun invokeAdDismissed(shouldCleanup: Boolean) {
        logInternal("invokeAdDismissed shouldCleanup=$shouldCleanup")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdDismissed(adAdapter = this)
            if (shouldCleanup) {
                cleanup()
            }
        }
    }

    /**
     * Delegates with a null SiriusError.
     */
    public fun invokeAdShowFailed(adShowError: AdShowError) {
        invokeAdShowFailed(adShowError, null)
    }

    /**
     * A show failure always ends in cleanup, after the failure has been dispatched on the main
     * thread.
     */
    public fun invokeAdShowFailed(adShowError: AdShowError, siriusError: SiriusError?) {
        logInternal("invokeAdShowFailed $adShowError $siriusError")
        taskExecutorService.executeTaskOnMainThread {
            adAdapterCallbackDispatcher.dispatchAdShowFailed(
                adAdapter = this,
                error = adShowError,
                siriusError = siriusError,
            )
            cleanup()
        }
    }

    public fun setAdAdapterShowCallback(adAdapterShowCallback: AdAdapterShowCallback?) {
        adAdapterCallbackDispatcher.setAdAdapterShowCallback(adAdapterShowCallback)
    }

    /**
     * The dispatcher is cleaned on every call, even when the adapter was already cleaned.
     * cleanupAdapter is posted to the main thread only on the first call of a cycle. The early
     * return inside withLock still releases the lock, because withLock is inline and unlocks in a
     * finally block.
     */
    override fun cleanup() {
        adAdapterCallbackDispatcherLock.withLock {
            adAdapterCallbackDispatcher.cleanup()
            if (isAdapterCleanedUp) {
                logInternal("cleanup() - adapter already cleaned up, skipping cleanupAdapter()")
                return
            }
            isAdapterCleanedUp = true
            taskExecutorService.executeTaskOnMainThread { cleanupAdapter() }
        }
    }

    open override fun configureHeaderBiddingPrivacy(activity: Activity) {
    }

    /**
     * Returns a new empty HashMap on each call. Subclasses override it to add parameters.
     */
    override fun getCallbackParameters(): Map<String, String> {
        return HashMap()
    }

    override fun getAdapterParameters(): Map<String, Any?> {
        return mapOf()
    }

    /**
     * Prefixes each message with the class name and logs it at debug level through Timber's
     * internal logger.
     */
    private fun logInternal(log: String) {
        Timber.internal("a11").d("[BaseAdAdapter] $log")
    }
}
