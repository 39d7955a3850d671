package com.elvelin.inventory.renderer.internal.vast.parser.model.helper

import com.elvelin.inventory.renderer.internal.vast.parser.model.TrackingEvent
import org.w3c.dom.Node

/**
 * Hands [block] the name and value of each attribute of [node].
 */
fun parseAttributes(node: Node, block: (String, String?) -> Unit) {
    val attributes = node.attributes ?: return
    for (i in 0 until attributes.length) {
        val attribute = attributes.item(i)
        block(attribute.nodeName, attribute.nodeValue)
    }
}

@JvmName("parseAttributesOf")
fun Node.parseAttributes(block: (String, String?) -> Unit) = parseAttributes(this, block)

/**
 * Hands [block] the name and node of each child of [node], text and CDATA nodes included.
 */
fun parseChildNodes(node: Node, block: (String, Node) -> Unit) {
    val children = node.childNodes
    for (i in 0 until children.length) {
        val child = children.item(i)
        block(child.nodeName, child)
    }
}

@JvmName("parseChildNodesOf")
fun Node.parseChildNodes(block: (String, Node) -> Unit) = parseChildNodes(this, block)

/**
 * The text of [node], trimmed, or null when it is blank.
 */
fun getTextContentOrNull(node: Node): String? = node.textContent?.trim()?.takeIf { it.isNotEmpty() }

@JvmName("getTextContentOrNullOf")
fun Node.getTextContentOrNull(): String? = getTextContentOrNull(this)

/**
 * Appends the URLs of [other] to the list of the same event here, adding the events this map lacks.
 */
fun MutableMap<TrackingEvent, MutableList<String>>.mergeFrom(other: Map<TrackingEvent, List<String>>) {
    other.forEach { (event, urls) -> getOrPut(event) { mutableListOf() }.addAll(urls) }
}

object VastModelParser {
    fun parseChildNodes(node: Node, block: (String, Node) -> Unit) =
        com.elvelin.inventory.renderer.internal.vast.parser.model.helper.parseChildNodes(node, block)
}
