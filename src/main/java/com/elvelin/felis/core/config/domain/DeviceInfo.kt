/*
 * Pairs optional display obstruction data with the disabled-notification settings.
 */
package com.elvelin.felis.core.config.domain

data class DeviceInfo(
    val displayObstructions: DisplayObstructions?,
    val disabledNotifications: DisabledNotifications,
)
