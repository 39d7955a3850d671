/*
 * Collects an inline ad's impression and error URLs, creatives, and raw extension nodes from a DOM
 * node, and absorbs a wrapper's URLs and creative tracking when wrapper data is appended.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * The VAST <InLine> element.
 *
 * Extensions and AdVerifications nodes are kept unparsed in [extensions].
 */
class VastInline ( node: Node) {

    private val _creatives = mutableListOf<VastCreative>()
    val creatives: List<VastCreative> = _creatives
    private val _impressionUrls = mutableListOf<String>()
    val impressionUrls: List<String> = _impressionUrls
    private val _errorUrls = mutableListOf<String>()
    val errorUrls: List<String> = _errorUrls
    private val _extensions = mutableListOf<Node>()
    val extensions: List<Node> = _extensions

    init {
        parseChildNodes(node, ::onChildNode)
    }

    internal fun onChildNode(childNodeName: String, childNode: Node) {
        // The Creatives container routes its Creative children back through this same handler.
        when (childNodeName) {
            "Impression" -> getTextContentOrNull(childNode)?.let { _impressionUrls.add(it) }
            "Error" -> getTextContentOrNull(childNode)?.let { _errorUrls.add(it) }
            "Creatives" -> parseChildNodes(childNode, ::onChildNode)
            "Creative" -> _creatives.add(VastCreative(childNode))
            "Extensions", "AdVerifications" -> _extensions.add(childNode)
        }
    }

    fun appendDataFromVastWrapper(vastWrapper: VastWrapper) {
        _impressionUrls.addAll(vastWrapper.impressionUrls)
        _errorUrls.addAll(vastWrapper.errorUrls)
        // Each wrapper creative is merged into every inline creative; with three inline creatives
        // and one wrapper creative, its linear tracking URLs are appended three times, once per
        // creative.
        vastWrapper.creatives.forEach { creative ->
            _creatives.forEach {
                it.appendDataFromOtherVastCreative(creative)
            }
        }
    }
}
