package com.elvelin.inventory.renderer.utils.logger

import timber.log.Timber

/**
 * The renderer's log, written to Timber under the tag of each part.
 */
object RLog {
    enum class Tag {
        VAST,
    }

    fun d(tag: Tag, message: String) {
        Timber.tag(tag.name).d(message)
    }
}
