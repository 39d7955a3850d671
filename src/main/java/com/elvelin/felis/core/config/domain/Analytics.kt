/*
 * Config data holding active group names and an optional reporting identifier.
 */
package com.elvelin.felis.core.config.domain

data class Analytics(
    val activeGroups: List<String>,
    val reportingId: String?,
)
