/*
 * Builds an icon from a DOM node at construction: attributes are kept as unconverted strings,
 * resource and click-through text are stored, and click and view tracking URLs accumulate in
 * lists. IconClicks children are handled by the same method as direct children. Merging another
 * icon copies only its tracking lists.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

class VastIcon(node: Node) {

    /**
     * Every attribute field stays a raw string or null; no numeric parsing or validation is done.
     */
    var apiFramework: String? = null
        private set
    var duration: String? = null
        private set
    var height: String? = null
        private set
    var htmlResource: String? = null
        private set
    var iconClickThroughUrl: String? = null
        private set
    var offset: String? = null
        private set
    var program: String? = null
        private set
    var pxRatio: String? = null
        private set
    var staticResource: String? = null
        private set
    var width: String? = null
        private set
    var xPosition: String? = null
        private set
    var yPosition: String? = null
        private set

    private val _iconClickTrackingUrls = mutableListOf<String>()
    val iconClickTrackingUrls: List<String> = _iconClickTrackingUrls
    private val _iconViewTrackingUrls = mutableListOf<String>()
    val iconViewTrackingUrls: List<String> = _iconViewTrackingUrls

    init {
        // Names match exactly, so the pixel ratio comes only from the lowercase pxratio attribute,
        // while the positions need camel case.
        parseAttributes(node) { attributeName: String, value: String? ->
            when (attributeName) {
                "apiFramework" -> apiFramework = value
                "duration" -> duration = value
                "height" -> height = value
                "offset" -> offset = value
                "program" -> program = value
                "pxratio" -> pxRatio = value
                "width" -> width = value
                "xPosition" -> xPosition = value
                "yPosition" -> yPosition = value
            }
        }

        parseChildNodes(node, ::onChildNode)
    }

    /**
     * Single-valued fields take the last matching element; tracking elements whose text yields
     * null are skipped rather than added.
     */
    internal fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "HTMLResource" -> htmlResource = getTextContentOrNull(childNode)
            "StaticResource" -> staticResource = getTextContentOrNull(childNode)
            "IconClicks" -> parseChildNodes(childNode, ::onChildNode)
            "IconClickThrough" -> iconClickThroughUrl = getTextContentOrNull(childNode)
            "IconClickTracking" -> getTextContentOrNull(childNode)?.let { _iconClickTrackingUrls.add(it) }
            "IconViewTracking" -> getTextContentOrNull(childNode)?.let { _iconViewTrackingUrls.add(it) }
        }
    }

    /**
     * Appends the other icon's URLs after this one's, keeping duplicates; attributes and resources
     * are untouched.
     */
    fun appendDataFromOtherVastIcon(icon: VastIcon) {
        _iconViewTrackingUrls.addAll(icon._iconViewTrackingUrls)
        _iconClickTrackingUrls.addAll(icon._iconClickTrackingUrls)
    }
}
