package com.elvelin.inventory.renderer.internal.vast.parser.model

import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.getTextContentOrNull
import com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseAttributes
import org.w3c.dom.Node

/**
 * A media file of a VAST ad
 */
class VastMediaFile(node: Node) {
    /**
     * The delivery method of the media file
     */
    var delivery: String? = null
        private set

    /**
     * The bitrate of the media file
     */
    var bitrate: String? = null
        private set

    /**
     * The width of the video file
     */
    private var _width: String? = null

    /**
     * The height of the video file
     */
    private var _height: String? = null

    /**
     * The media mime type
     */
    var type: String? = null
        private set

    /**
     * The id of the media
     */
    var id: String? = null
        private set

    /**
     * The URL of the media file
     */
    var url: String? = null
        private set

    /**
     * This init must stay below the property declarations. Kotlin runs initializers in source
     * order, so the "= null" initializers would otherwise reset the parsed values.
     */
    init {
        node.parseAttributes { name, value ->
            when (name) {
                "height" -> _height = value
                "width" -> _width = value
                "type" -> type = value
                "id" -> id = value
                "delivery" -> delivery = value
                "bitrate" -> bitrate = value
            }
        }

        // The URL comes from the element's text, not from an attribute.
        url = node.getTextContentOrNull()
    }

    /**
     * A missing width or height reads as "0". A non-numeric attribute value is passed through
     * unchanged.
     */
    val width: String get() = _width ?: "0"
    val height: String get() = _height ?: "0"
}
