package com.elvelin.inventory.navidad.core.yieldoptimizer

import kotlin.time.Duration
import timber.log.Timber

/**
 * The yield optimizer's log, written to Timber under each caller's tag.
 */
object YoLog {
    fun d(tag: String, message: String) {
        Timber.tag(tag).d(message)
    }

    fun e(tag: String, message: String) {
        Timber.tag(tag).e(message)
    }
}

/**
 * A duration for the log, in whole milliseconds: 1.5 s gives "1500ms".
 */
fun Duration.toLogString(): String = "${inWholeMilliseconds}ms"
