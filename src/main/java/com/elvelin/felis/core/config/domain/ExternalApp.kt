/*
 * Identifies an external app only by its package name string.
 */
package com.elvelin.felis.core.config.domain

data class ExternalApp(
    val packageName: String,
)
