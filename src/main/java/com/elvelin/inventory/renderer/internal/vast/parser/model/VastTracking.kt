package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * Tracking element
 */
internal class VastTracking(node: Node) {
    /**
     * The [TrackingEvent] this object tracks
     */
    var event: TrackingEvent? = null
        private set

    /**
     * The urls which will be called when the [event] occurred
     */
    private val _urls: MutableList<String> = mutableListOf()

    init {
        // Every attribute overwrites event, so the last one processed decides it.
        node.parseAttributes { _, value ->
            event = value?.let { TrackingEvent.getTrackingEventForValue(it) }
        }

        node.parseChildNodes { _, childNode ->
            childNode.textContent?.takeIf { it.trim().isNotEmpty() }?.let {
                _urls += it
            }
        }
    }

    val urls: List<String> get() = _urls
}
