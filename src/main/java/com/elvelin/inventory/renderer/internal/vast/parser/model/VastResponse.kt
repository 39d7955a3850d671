package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes
import com.elvelin.inventory.renderer.utils.logger.RLog
import org.w3c.dom.Node

/**
 * VAST response object
 */
internal class VastResponse(node: Node) {
    /**
     * The version of the VAST data
     */
    private var _version: String? = null

    /**
     * A list of [VastAd] entries
     */
    private val _ads: MutableList<VastAd> = mutableListOf()

    /**
     * A list of urls called when some error occurs
     */
    private val _errorUrls: MutableList<String> = mutableListOf()

    /**
     * Must stay below the _ads initializer, because it runs in source order.
     */
    init {
        node.parseAttributes { name, value ->
            when (name) {
                "version" -> _version = value
            }
        }

        node.parseChildNodes { childName, childNode ->
            when (childName) {
                "Ad" -> _ads += VastAd(childNode)
                "Error" -> _errorUrls += childNode.getTextContentOrNull() ?: return@parseChildNodes
            }
        }
    }

    val ads: List<VastAd> get() = _ads
    val errorUrls: List<String> get() = _errorUrls

    /**
     * The version of the VAST data
     */
    val version: Double? get() = try { _version?.toDouble() } catch (e: Exception) {
        // Reached only when a version is present but not numeric, e.g. "4.x". A missing version
        // yields null without logging.
        RLog.d(RLog.Tag.VAST, "[VastResponse] Version parsing failed")
        null
    }

    fun appendDataFromOtherVastResponse(other: VastResponse) {
        _errorUrls += other._errorUrls

        // Error URLs are merged even when the other response has no ads.
        if (other._ads.isEmpty()) return

        // keep only the first ad when the ad counts differ
        if (other._ads.size != _ads.size && _ads.isNotEmpty()) {
            // For example, 3 ads here and 2 in the other: only the first is kept and merged with
            // the other's first.
            val adToKeep = _ads.first()
            _ads.clear()
            _ads += adToKeep
        }

        // After the trim, _ads.size is 0, 1 or equal to other._ads.size, so other._ads[i] is
        // always in range.
        for (i in 0 until _ads.size) {
            _ads[i].appendDataFromOtherVastAd(other._ads[i])
        }
    }
}
