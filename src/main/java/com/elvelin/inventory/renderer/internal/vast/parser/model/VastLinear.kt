/*
 * Builds a linear ad from a DOM node: duration and click-through text, one icon, media files,
 * click-tracking URLs, and tracking URLs grouped by event. All elements, including those inside
 * container nodes, go through one handler. Merging another linear appends its tracking and
 * click-tracking URLs and, when both have an icon, the icon's tracking.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.mergeFrom
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * The VAST <Linear> element.
 *
 * VideoClicks, TrackingEvents, MediaFiles and Icons are containers whose children are parsed
 * as if they were direct children of this node.
 */
class VastLinear(node: Node) {

    var clickThroughUrl: String? = null
        private set
    /**
     * Stored as the element's text; no time parsing is done here.
     */
    var duration: String? = null
        private set
    /**
     * Only one icon is kept; a later Icon element replaces an earlier one.
     */
    var icon: VastIcon? = null
        private set

    private val _mediaFiles = mutableListOf<VastMediaFile>()
    val mediaFiles: List<VastMediaFile> = _mediaFiles

    private val _clickTrackingUrls = mutableListOf<String>()
    val clickTrackingUrls: List<String> = _clickTrackingUrls

    private val _trackingEventUrls = mutableMapOf<TrackingEvent, MutableList<String>>()
    val trackingEventUrls: Map<TrackingEvent, List<String>> = _trackingEventUrls

    init {
        parseChildNodes(node, ::onChildNode)
    }

    internal fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "Duration" -> duration = getTextContentOrNull(childNode)
            "ClickThrough" -> clickThroughUrl = getTextContentOrNull(childNode)
            "Icon" -> icon = VastIcon(childNode)
            "Tracking" -> {
                val vastTracking = VastTracking(childNode)
                vastTracking.event?.let { event ->
                    val newUrls = vastTracking.urls
                    // URLs for a repeated event append to one list, otherwise a copy is stored;
                    // entries whose event is null are dropped.
                    _trackingEventUrls[event]?.addAll(newUrls) ?: run { _trackingEventUrls[event] = newUrls.toMutableList() }
                }
            }
            "ClickTracking" -> getTextContentOrNull(childNode)?.let { _clickTrackingUrls.add(it) }
            "MediaFile" -> _mediaFiles.add(VastMediaFile(childNode))
            "VideoClicks", "TrackingEvents", "MediaFiles", "Icons" -> parseChildNodes(childNode, ::onChildNode)
        }
    }

    fun appendDataFromOtherVastLinear(vastLinear: VastLinear) {
        // Media files, duration and click-through are not taken from the other linear.
        _trackingEventUrls.mergeFrom(vastLinear._trackingEventUrls)
        _clickTrackingUrls.addAll(vastLinear._clickTrackingUrls)

        vastLinear.icon?.let { vastIcon ->
            icon?.appendDataFromOtherVastIcon(vastIcon)
        }
    }
}
