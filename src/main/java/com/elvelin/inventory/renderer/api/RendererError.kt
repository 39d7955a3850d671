/*
 * Pairs an error code with an optional message, null by default.
 */
package com.elvelin.inventory.renderer.api

data class RendererError(val code: RendererErrorCode, val message: String? = null)
