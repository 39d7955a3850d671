package com.elvelin.inventory.navidad.core.selection.context

import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.AdCallbackParams
import com.elvelin.inventory.api.O7AdsLoadCallback
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.errors.SelectionCode
import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.storage.AdUnitResult

import java.util.concurrent.atomic.AtomicBoolean

import timber.log.Timber

/**
 * Represents the context of a selector controller in an ad unit.
 *
 * @property adStorageController The ad storage controller used to retrieve the ad result.
 * @property adUnit The ad unit being processed.
 * @property callback The callback to be notified when the ad is loaded or fails to load.
 * @property selectionId The ID of the selection process.
 * @property customParameters Optional custom parameters.
 */
internal class SelectorControllerContext(
    private val adStorageController: AdStorageController,
    val adUnit: AdUnits,
    private val callback: O7AdsLoadCallback?,
    val selectionId: Long,
    val customParameters: Map<String, Any>? = null,
) {
    /**
     * One flag shared by both dispatch methods, so at most one of onAdLoaded or onAdLoadFailed
     * fires until endSelection() resets it.
     */
    private val callbackDispatched = AtomicBoolean(false)

    /**
     * Dispatches the [O7AdsLoadCallback.onAdLoaded] callback if it hasn't been dispatched before.
     * It retrieves the ad result from the ad storage controller and notifies the callback.
     * If the ad result is null or does not contain an ad adapter or ad info, it notifies the callback with an error.
     * The `callbackDispatched` flag is set to true before the callback is dispatched.
     * Executes the callback on the main thread.
     *
     * @param taskExecutorService The TaskExecutorService used to execute the callback on the main thread.
     */
    fun dispatchAdLoaded(taskExecutorService: TaskExecutorService) {
        log("dispatchAdLoaded() - Entry")

        // getAndSet checks and claims the flag in one atomic step, so concurrent callers can't
        // both dispatch. The flag is set before the main-thread task runs.
        if (!callbackDispatched.getAndSet(true)) {
            log("dispatchAdLoaded() - onAdLoaded()")

            taskExecutorService.executeTaskOnMainThread {
                // Storage is read when the main-thread task runs, not when dispatch is called, so
                // the result reflects storage at that later moment.
                val adResult: AdUnitResult? = adStorageController.retrieveAdResult(null)
                val adAdapter: AdAdapter? = adResult?.adAdapter

                // A missing result, adapter or ad info all end up here as null and are reported as
                // a failure with the UNKNOWN code.
                when (val adInfo = adAdapter?.adInfo) {
                    null -> callback?.onAdLoadFailed(SiriusError(SelectionCode.UNKNOWN))
                    else ->
                        callback?.onAdLoaded(
                            adInfo,
                            AdCallbackParams.from(adAdapter),
                        )
                }
            }
        }

        log("dispatchAdLoaded() - Exit")
    }

    /**
     * Dispatches an ad load failed event to the callback if it hasn't been dispatched before.
     *
     * @param error The error that caused the ad load to fail.
     */
    fun dispatchAdLoadFailed(
        taskExecutorService: TaskExecutorService,
        error: SiriusError,
    ) {
        log("dispatchAdLoadFailed() - Entry")

        // Once the flag is claimed, later failures are dropped without notice, including any that
        // come after a successful load.
        if (!callbackDispatched.getAndSet(true)) {
            log("dispatchAdLoadFailed() - onAdLoadFailed()")

            taskExecutorService.executeTaskOnMainThread {
                callback?.onAdLoadFailed(error)
            }
        }

        log("dispatchAdLoadFailed() - Exit")
    }

    /**
     * Sets [callbackDispatched] to false so that we can invoke the callback again.
     */
    fun endSelection() {
        log("endSelection()")

        // Without this reset, no further callback reaches the caller for later selections that use
        // this context.
        callbackDispatched.set(false)
    }

    private fun log(text: String) {
        Timber.internal().v("[SelectorControllerContext] $adUnit $text")
    }
}
