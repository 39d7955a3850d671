package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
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
        // Only the event attribute decides the event; others, such as offset, are ignored.
        node.parseAttributes { name, value ->
            if (name == "event") event = value?.let { TrackingEvent.getTrackingEventForValue(it) }
        }

        node.parseChildNodes { _, childNode ->
            childNode.getTextContentOrNull()?.let {
                _urls += it
            }
        }
    }

    val urls: List<String> get() = _urls
}
