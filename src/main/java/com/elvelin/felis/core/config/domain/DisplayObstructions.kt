/*
 * Groups obstruction rectangles with a flag for overriding the SDK API.
 */
package com.elvelin.felis.core.config.domain

data class DisplayObstructions(
    val obstructionAreas: List<ObstructionArea>,
    val isOverrideSdkApi: Boolean,
)
