/*
 * Holds a screen's width, height, size and dpi as plain integers.
 */
package com.elvelin.felis.core.info

data class ScreenProperties(
    val width: Int,
    val height: Int,
    val size: Int,
    val dpi: Int,
)
