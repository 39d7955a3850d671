package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import org.w3c.dom.Node

class VastNonLinear(node: Node) {
    /**
     * The url the non linear creative points to - if set
     */
    var nonLinearClickThroughUrl: String? = null
        private set

    /**
     * URLs indicating non linear creative interaction occurred
     */
    private val _nonLinearClickTrackingUrls: MutableList<String> = mutableListOf()

    /**
     * The static resource of the non linear creative
     */
    var staticResource: String? = null
        private set

    /**
     * The HTML resource of the non linear creative
     */
    var htmlResource: String? = null
        private set

    val nonLinearClickTrackingUrls: List<String> get() = _nonLinearClickTrackingUrls

    /**
     * Only click tracking URLs are merged. This object's click-through URL and resources stay as
     * they are, and the other's are ignored.
     */
    fun appendDataFromOtherNonLinear(vastNonLinear: VastNonLinear) {
        _nonLinearClickTrackingUrls += vastNonLinear._nonLinearClickTrackingUrls
    }

    /**
     * This must follow the list initializer, which Kotlin runs first in source order; otherwise
     * the list would still be null here.
     */
    init {
        node.parseChildNodes { childName, childNode ->
            when (childName) {
                "NonLinearClickThrough" -> nonLinearClickThroughUrl = childNode.getTextContentOrNull()
                "NonLinearClickTracking" -> _nonLinearClickTrackingUrls +=
                        childNode.getTextContentOrNull() ?: return@parseChildNodes
                "StaticResource" -> staticResource = childNode.getTextContentOrNull()
                "HTMLResource" -> htmlResource = childNode.getTextContentOrNull()
            }
        }
    }
}
