/*
 * Maps each screen orientation to an integer code, with UNSPECIFIED as -1.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

enum class Orientation(var orientation: Int) {
    PORTRAIT(1), LANDSCAPE(0), UNSPECIFIED(-1)
}
