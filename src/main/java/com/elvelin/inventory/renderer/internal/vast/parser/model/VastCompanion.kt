/*
 * Builds a companion ad from a DOM node at construction: size attributes are stored as text,
 * resources and click-through take the text of their elements, and click-tracking and per-event
 * tracking URLs accumulate. A TrackingEvents container is parsed through the same handler as the
 * companion's direct children. A later companion can have its tracking URLs appended through the
 * merge method.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.mergeFrom
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * (Optional, but defaults to 0): width, height
 */
class VastCompanion  (node: Node) {

    /**
     * Kept as raw strings; conversion to Int happens on each read of height or width.
     */
    private var _height: String? = null
    private var _width: String? = null

    var companionClickThroughUrl: String? = null
        private set
    var htmlResource: String? = null
        private set
    var staticResource: String? = null
        private set

    private val _companionClickTrackingUrls = mutableListOf<String>()
    val companionClickTrackingUrls: List<String> = _companionClickTrackingUrls

    private val _trackingEventUrls = mutableMapOf<TrackingEvent, MutableList<String>>()
    val trackingEventUrls: Map<TrackingEvent, List<String>> = _trackingEventUrls

    /**
     * A null or empty attribute reads as "0", so 0; "250" gives 250; a non-numeric value makes
     * toInt throw on read.
     */
    val height: Int
        get() = (_height.takeUnless { it.isNullOrEmpty() } ?: "0").toInt()
    val width: Int
        get() = (_width.takeUnless { it.isNullOrEmpty() } ?: "0").toInt()

    init {
        parseAttributes(node) { attributeName: String, value: String? ->
            when (attributeName) {
                "height" -> _height = value
                "width" -> _width = value
            }
        }

        parseChildNodes(node, ::onChildNode)
    }

    internal fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "HTMLResource" -> htmlResource = getTextContentOrNull(childNode)
            "StaticResource" -> staticResource = getTextContentOrNull(childNode)
            "CompanionClickThrough" -> companionClickThroughUrl = getTextContentOrNull(childNode)
            "TrackingEvents" -> parseChildNodes(childNode, ::onChildNode)
            "Tracking" -> {
                val vastTracking = VastTracking(childNode)
                vastTracking.event?.let { event ->
                    val newUrls = vastTracking.urls
                    // Append to the event's list if one exists, else store a copy; two start
                    // entries with one URL each leave two URLs under START. Entries whose event is
                    // null are dropped.
                    _trackingEventUrls[event]?.addAll(newUrls) ?: run { _trackingEventUrls[event] = newUrls.toMutableList() }
                }
            }
            "CompanionClickTracking" -> getTextContentOrNull(childNode)?.let { _companionClickTrackingUrls.add(it) }
        }
    }

    fun appendDataFromOtherVastCompanion(vastCompanion: VastCompanion) {
        // Only tracking URLs are merged; size, resources and click-through stay this companion's
        // own.
        _companionClickTrackingUrls.addAll(vastCompanion._companionClickTrackingUrls)
        _trackingEventUrls.mergeFrom(vastCompanion._trackingEventUrls)
    }
}
