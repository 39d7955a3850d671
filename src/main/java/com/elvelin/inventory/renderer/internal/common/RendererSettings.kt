/*
 * Module-internal renderer settings that add OM settings to the renderer options, with every field
 * defaulted so callers set only the ones they need.
 */
package com.elvelin.inventory.renderer.internal.common

import com.elvelin.inventory.renderer.api.RenderingOrientation
import com.elvelin.inventory.renderer.internal.common.settings.OMSettings
import kotlin.time.Duration

/**
 * Unlike FullscreenRendererSettings, skip dialog defaults to true, and both delays are nullable
 * with a null default.
 */
internal data class RendererSettings(
    val enableClickAfter: Duration? = null,
    val showCloseButtonAfter: Duration? = null,
    val useInlineInstall: Boolean = true,
    val isSkipDialogEnabled: Boolean = true,
    val isIgnoreSafeArea: Boolean? = false,
    val preloadInBackground: Boolean = false,
    val userAgent: String = "",
    val isFullscreen: Boolean = false,
    val omSettings: OMSettings = OMSettings(),
    val backPressEnabled: Boolean = true,
    val orientation: RenderingOrientation? = null,
)
