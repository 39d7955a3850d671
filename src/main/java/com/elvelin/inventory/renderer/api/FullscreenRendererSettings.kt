/*
 * Immutable fullscreen renderer options, each with a default, so callers override only what they
 * need.
 */
package com.elvelin.inventory.renderer.api

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * The close-button delay defaults to five seconds, and the nullable format and orientation default
 * to null.
 */
data class FullscreenRendererSettings(
    val format: RenderingFormat? = null,
    val showCloseButtonAfter: Duration = 5.toDuration(DurationUnit.SECONDS),
    val useInlineInstall: Boolean = true,
    val isSkipDialogEnabled: Boolean = false,
    val isOmRequired: Boolean = true,
    val orientation: RenderingOrientation? = null,
)
