/*
 * Reads an ad's id and its InLine or Wrapper child from a DOM node during construction, and lets
 * data from a wrapper ad be appended onto an inline ad.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * The VAST <Ad> element: reads the id attribute and an InLine or Wrapper child.
 */
class VastAd(node: Node) {

    var adId: String? = null
        private set
    var vastInline: VastInline? = null
        private set
    var vastWrapper: VastWrapper? = null
        private set

    init {
        parseAttributes(node) { attributeName: String, value: String? ->
            when (attributeName) {
                "id" -> adId = value
            }
        }
        // If several InLine or Wrapper children appear, each later one replaces the earlier.
        parseChildNodes(node) { childNodeName: String, childNode: Node ->
            when (childNodeName) {
                "InLine" -> vastInline = VastInline(childNode)
                "Wrapper" -> vastWrapper = VastWrapper(childNode)
            }
        }
    }

    fun appendDataFromOtherVastAd(other: VastAd) {
        // Does nothing unless the other ad has a wrapper and this ad has an inline; either may be
        // missing.
        other.vastWrapper?.let { vastInline?.appendDataFromVastWrapper(it) }
    }
}
