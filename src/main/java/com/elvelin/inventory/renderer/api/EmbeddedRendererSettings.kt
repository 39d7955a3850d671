/*
 * Immutable options for an embedded renderer, each with a default value.
 */
package com.elvelin.inventory.renderer.api

data class EmbeddedRendererSettings(
    val format: RenderingFormat? = null,
    val useInlineInstall: Boolean = true,
    val isOmRequired: Boolean = true,
)
