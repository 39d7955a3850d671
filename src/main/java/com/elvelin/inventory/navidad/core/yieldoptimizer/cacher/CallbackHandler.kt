package com.elvelin.inventory.navidad.core.yieldoptimizer.cacher

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.events.types.AdInfo
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import com.elvelin.inventory.navidad.core.yieldoptimizer.toLogString
import kotlin.time.Duration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the single pending [AdLoadCallback] of a load request, arms its optional timeout timer and
 * dispatches the outcome ([dispatchLoaded] / [dispatchFailed]) at most once: only the first path
 * that finds a pending callback delivers it, later ones are no-ops.
 */
class CallbackHandler(
    private val scope: CoroutineScope,
    private val mainDispatcher: CoroutineDispatcher,
    /** Channel the callback timer notifies when it expires. */
    private val workerChannel: SendChannel<in CacherMessage>,
    /** Id included in callback logs. */
    private val logId: String = "",
) {
    /** The registered callback, if any; null until [start] and after [cancel]. */
    private var callback: AdLoadCallback? = null

    /**
     * Whether a callback is armed and not yet dispatched. Guards against double dispatch: the first
     * resolving path clears it, the rest see `!pending` and no-op.
     */
    private var pending: Boolean = false

    /** Timer armed by [start]. Cancelled on any dispatch, restart or [cancel]. */
    private var timerJob: Job? = null

    /**
     * Arm (or replace) the pending callback and start its timer. A `null` timeout arms no timer.
     */
    fun start(callback: AdLoadCallback, notificationTimeout: Duration?) {
        // Disarm any previous timer before binding the new callback.
        cancelTimer()
        // The previous callback is overwritten without being dispatched. Only the newest one can
        // ever be delivered.
        this.callback = callback
        pending = true
        if (notificationTimeout != null) {
            logInternal("startCallbackTimer: $logId, timeout=${notificationTimeout.toLogString()}")
            timerJob = scope.launch {
                delay(notificationTimeout)
                // The timer never calls the callback itself. It posts a message so the worker
                // resolves it. The result of trySend is ignored, so a full or closed channel drops
                // the expiry.
                workerChannel.trySend(CacherMessage.CallbackTimerExpired)
            }
        }
    }

    /** Whether a callback is armed and not yet dispatched. */
    val isPending: Boolean get() = pending

    /**
     * Deliver a loaded ad to the pending callback on the main dispatcher. No-ops if no callback is
     * pending. [pending] is cleared and the timer disarmed before the launch.
     */
    fun dispatchLoaded(adInfo: AdInfo, adapter: AdAdapter) {
        if (!pending) return
        val cb = callback ?: return
        logInternal("dispatchLoaded: $logId")
        // Cleared before the launch, so a second dispatch arriving before the coroutine runs sees
        // `!pending` and no-ops.
        pending = false
        cancelTimer()
        // `cb` is captured locally, so a later cancel() or start() does not change which callback
        // this launch delivers to.
        scope.launch(mainDispatcher) { cb.onAdLoaded(adInfo, adapter) }
    }

    /**
     * Deliver a load failure to the pending callback on the main dispatcher. Same guard as
     * [dispatchLoaded].
     */
    fun dispatchFailed(error: A11AdLoadError) {
        if (!pending) return
        val cb = callback ?: return
        logInternal("dispatchFailed: $logId, error=$error")
        pending = false
        cancelTimer()
        // Same ordering as dispatchLoaded: the guard is cleared synchronously and delivery happens
        // later on the main dispatcher.
        scope.launch(mainDispatcher) { cb.onAdLoadFailed(error) }
    }

    /**
     * Drop any pending callback and disarm its timer.
     */
    fun cancel() {
        cancelTimer()
        pending = false
        // Releasing the reference also makes both dispatch paths return at the `callback ?:
        // return` guard.
        callback = null
    }

    private fun cancelTimer() {
        timerJob?.cancel()
        timerJob = null
    }

    private fun logInternal(message: String) {
        YoLog.d("CallbackHandler", message)
    }
}
