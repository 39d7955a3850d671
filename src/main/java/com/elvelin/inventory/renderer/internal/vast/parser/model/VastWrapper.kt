package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * A vast wrapper object
 */
class VastWrapper(node: Node) {
    /**
     * The URL the next VAST Response to request should be called
     */
    var vastAdTagUri: String? = null
        private set

    /**
     * A list of [VastCreative] entries
     */
    private val _creatives: MutableList<VastCreative> = mutableListOf()

    /**
     * A list of impression urls
     */
    private val _impressionUrls: MutableList<String> = mutableListOf()

    /**
     * A list of urls called when some error occurs
     */
    private val _errorUrls: MutableList<String> = mutableListOf()

    init {
        // Must follow the list initializers, which Kotlin runs first in source order.
        node.parseChildNodes(::onChildNode)
    }

    private fun onChildNode(childNodeName: String, childNode: Node) {
        when (childNodeName) {
            "VASTAdTagURI" -> vastAdTagUri = childNode.getTextContentOrNull()
            "Creative" -> _creatives += VastCreative(childNode)
            "Impression" -> _impressionUrls += childNode.getTextContentOrNull() ?: return
            "Error" -> _errorUrls += childNode.getTextContentOrNull() ?: return
            "Creatives" -> {
                // the single creatives are handled by this same method
                childNode.parseChildNodes(::onChildNode)
            }
        }
    }

    val creatives: List<VastCreative> get() = _creatives
    val impressionUrls: List<String> get() = _impressionUrls
    val errorUrls: List<String> get() = _errorUrls
}
