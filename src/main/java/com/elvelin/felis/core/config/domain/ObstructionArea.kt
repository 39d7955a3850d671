/*
 * Rectangle defined by its edges, plus a transparency flag.
 */
package com.elvelin.felis.core.config.domain

data class ObstructionArea(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int,
    val isTransparent: Boolean,
) {
    /**
     * Recomputed on each read: left 10 and right 110 give 100.
     */
    val width get() = right - left
    val height get() = bottom - top
}
