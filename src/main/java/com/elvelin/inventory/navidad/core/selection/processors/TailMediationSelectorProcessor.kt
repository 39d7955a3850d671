/*
 * Runs an ad adapter as the tail mediation fallback of a selection round. preProcess collects RTB
 * contexts, including the winning context of an amazon_publisher_services RtbAdAdapter found in
 * hbLoaderAdStorage. It builds a RequestContext carrying the mediation partner, score and
 * adjustment factor, and stops early if the adapter's filter applies. process reports the request
 * and then defers to the base processor, and postProcess reports the outcome by state. postLoaded
 * stores the loaded result and dispatches the loaded event.
 */
package com.elvelin.inventory.navidad.core.selection.processors

import android.app.Activity
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.adapters.rtb.RtbAdAdapter
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapterCallbackDispatcherParams
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.selection.RequestContext
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.services.BugsnagReporting

class TailMediationSelectorProcessor(
    adAdapter: AdAdapter,
    adUnit: AdUnits,
    adStorage: AdStorageController,
    private val hbLoaderAdStorage: AdStorageController,
    taskExecutorService: TaskExecutorService,
) : BaseAdSelectorProcessor(
    adAdapter,
    adUnit,
    adStorage,
    taskExecutorService
) {
    override val type: AdSelectorProcessor.Types = Types.TAIL_MEDIATION

    override fun postLoaded() {
        // The result is stored first. If any link of the requestContext chain is null, the loaded
        // event is skipped but the result stays stored.
        adStorage.createAndAddAdResult(adAdapter)
        adAdapter.requestContext?.selectionContext?.selectorControllerContext?.dispatchAdLoaded(
            taskExecutorService
        )
    }

    override fun cleanUp() {
        // Only the adapter is released here; nothing is removed from adStorage.
        adAdapter.cleanup()
    }

    override fun preProcess(
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext?,
        activity: Activity,
        requestIndex: Int,
        rtbImpressionExtension: Map<String, Any>?,
        preCachedProcessor: AdSelectorProcessor?,
        floorPrice: Double?,
        scoreAdjustmentFactor: Double?
    ): States {

        // A fresh RtbContext always heads the list passed as previousRtbContexts, and the Amazon
        // winning context, when present, is appended after it.
        val context = RtbContext()
        val rtbContexts = mutableListOf(context)

        var lastPublisher: String? = null
        // Only the first matching result is used. If storage returns null or nothing matches,
        // rtbContexts holds just the fresh context and lastPublisher stays null.
        hbLoaderAdStorage.retrieveAdResults(null)?.firstOrNull {
            it.adAdapter.adNetworkName == "amazon_publisher_services" && it.adAdapter is RtbAdAdapter
        }?.let {
            val amazonAdapter = it.adAdapter as RtbAdAdapter
            logger().debug("Pre process added Amazon data")
            amazonAdapter.winningContext?.let { rtbContext ->
                rtbContexts.add(rtbContext)
            }

            amazonAdapter.winningContext?.thirdPartyAdResponse?.let { thirdPartyAdResponse ->
                lastPublisher = if (thirdPartyAdResponse["amazon_ad_response"] != null) {
                    it.adAdapter.adProviderId
                } else null

                thirdPartyAdResponse["amazon_ad_error"]?.let { error ->
                    adAdapter.requestContext?.rtbContext?.thirdPartyAdResponse?.put(
                        "amazon_ad_error",
                        error
                    )
                }
            }
        }

        // Scoring uses the pre-cached processor's adapter when it has one, otherwise this adapter.
        var adapterForScoring = adAdapter
        if (preCachedProcessor?.adAdapter != null) {
            adapterForScoring = preCachedProcessor.adAdapter!!
        }

        val score = adapterForScoring.score
        var tailMediationAdjustmentFactor: Double? = null
        // With a null score, the pre-cached provider is not added to the partner and the
        // adjustment factor stays null, though any Amazon partner is still passed on.
        if (score != null) {
            // The pre-cached provider is appended to the Amazon partner, separated by ";"
            if (preCachedProcessor != null && preCachedProcessor.adAdapter != null) {
                if (lastPublisher.isNullOrBlank()) {
                    lastPublisher = preCachedProcessor.adAdapter!!.adProviderId
                } else {
                    // Example: Amazon partner "a" with pre-cached provider "b" gives "a;b", while
                    // without Amazon the partner is just "b".
                    lastPublisher = lastPublisher + ";" + preCachedProcessor.adAdapter!!.adProviderId
                }
            }

            // An explicit scoreAdjustmentFactor argument takes precedence over the adapter's own
            // tailMediationAdjustmentFactor.
            if (scoreAdjustmentFactor != null) {
                tailMediationAdjustmentFactor = scoreAdjustmentFactor
            } else {
                tailMediationAdjustmentFactor = adapterForScoring.tailMediationAdjustmentFactor
            }

            logger().debug("Pre process added mediation data " + lastPublisher + ", " + adapterForScoring.score)
        }


        val requestContext = RequestContext(
            selectionContext = selectionContext,
            index = requestIndex,
            adUnit = adUnit,
            isTailMediationFallback = true,
            previousRtbContexts = rtbContexts,
            tailMediationPartner = lastPublisher,
            tailMediationScore = adapterForScoring.score,
            tailMediationAdjustmentFactor = tailMediationAdjustmentFactor,
        )
        // storageCount is refreshed from adStorage before the filter is evaluated below.
        adAdapter.storageCount = adStorage.getStorageSizeForAdapter(adAdapter)
        val filter = adAdapter.getActiveAdapterFilter(requestContext)
        // A non-null filter means no request is made: it is tracked as filtered and STOPPED is
        // returned, which postProcess turns into cleanup.
        if (filter != null) {
            adAdapter.adAdapterCallbackDispatcher.trackAdRequestFiltered(adAdapter, filter)
            logger().debug("${adAdapter.adProviderId} is filtered")
            return States.STOPPED
        }

        // requestIndex is zero-based, so index 2 records 3 providers requested.
        BugsnagReporting.addMetadataByAdType(
            "numberOfAdProvidersRequestedFor",
            requestIndex + 1,
            selectionContext.adType
        )
        BugsnagReporting.addMetadataByAdType(
            "lastRequestedAdProviderFor",
            adAdapter.adNetworkName,
            selectionContext.adType
        )

        return States.ACTIVE
    }

    override fun process(activity: Activity): States {
        // The request is reported before the base class performs the load. The score sent is
        // nonZeroTailMediationScore rather than the raw tailMediationScore.
        adAdapter.adAdapterCallbackDispatcher.trackAdRequested(
            adAdapter,
            AdAdapterCallbackDispatcherParams(
                tailMediationPartner = adAdapter.requestContext?.tailMediationPartner,
                tailMediationScore = adAdapter.requestContext?.nonZeroTailMediationScore,
                tailMediationAdjustmentFactor = adAdapter.requestContext?.tailMediationAdjustmentFactor
            )

        )
        return super.process(activity)
    }

    override fun postProcess() {
        logger().debug("Post process - $state")

        // STOPPED, TIMEOUT, FAILED and ACTIVE all end with adapter cleanup. TIMEOUT and FAILED
        // first report the failure with loadError, and a null state does nothing.
        when (state) {
            States.STOPPED -> adAdapter.cleanup()

            States.TIMEOUT -> {
                adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(adAdapter, loadError, null)
                adAdapter.cleanup()
            }

            States.LOADED -> {
                // LOADED is the only state that keeps the adapter. It marks the result stored and
                // reports partner, creative id, revenue and price precision.
                adAdapter.requestContext?.onAdResultStored()
                adAdapter.adAdapterCallbackDispatcher.trackAdLoaded(
                    adAdapter,
                    AdAdapterCallbackDispatcherParams(
                        adAdapter.requestContext?.tailMediationPartner,
                        tailMediationCreativeId = adAdapter.requestContext?.tailMediationCreativeId,
                        tailMediationRevenue = adAdapter.requestContext?.tailMediationRevenue,
                        tailMediationPricePrecision = adAdapter.requestContext?.tailMediationPricePrecision
                    )
                )
            }

            States.FAILED -> {
                adAdapter.adAdapterCallbackDispatcher.trackAdLoadFailed(adAdapter, loadError, null)
                adAdapter.cleanup()
            }

            States.ACTIVE -> adAdapter.cleanup()

            null -> {}
        }
    }
}
