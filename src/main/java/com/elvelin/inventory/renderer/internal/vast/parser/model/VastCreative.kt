/*
 * Builds a creative from a DOM node, holding at most one linear and one nonlinear part plus any
 * number of companions, and merges tracking data from another creative into the parts it already
 * has.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.VastModelParser
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

/**
 * The VAST <Creative> element
 */
class VastCreative(node: Node) {

    /**
     * Filled from the adID attribute of the Creative element.
     */
    var creativeId: String? = null
        private set
    var linear: VastLinear? = null
        private set
    var nonLinear: VastNonLinear? = null
        private set

    private val _companionAds = mutableListOf<VastCompanion>()
    val companionAds: List<VastCompanion> = _companionAds

    init {
        parseAttributes(node) { attributeName: String, value: String? ->
            when (attributeName) {
                "adID" -> creativeId = value
            }
        }

        parseChildNodes(node, ::onChildNode)
    }

    internal fun onChildNode(childNodeName: String, childNode: Node) {
        // NonLinearAds and CompanionAds children come back through this handler, so the NonLinear
        // inside becomes nonLinear and each Companion joins companionAds.
        when (childNodeName) {
            "Linear" -> linear = VastLinear(childNode)
            "NonLinear" -> nonLinear = VastNonLinear(childNode)
            "Companion" -> _companionAds.add(VastCompanion(childNode))
            "NonLinearAds", "CompanionAds" -> VastModelParser.parseChildNodes(childNode, ::onChildNode)
        }
    }

    fun appendDataFromOtherVastCreative(vastCreative: VastCreative) {
        // Each part is merged only when both creatives have it; a part missing here is not copied
        // over.
        vastCreative.linear?.let { otherLinear ->
            linear?.appendDataFromOtherVastLinear(otherLinear)
        }
        vastCreative.nonLinear?.let { otherNonLinear ->
            nonLinear?.appendDataFromOtherNonLinear(otherNonLinear)
        }
        // Each companion of the other creative is merged into every companion here: with two
        // companions here and one there, its URLs are appended to both.
        vastCreative._companionAds.forEach { otherCompanion ->
            _companionAds.forEach {
                it.appendDataFromOtherVastCompanion(otherCompanion)
            }
        }
    }
}
