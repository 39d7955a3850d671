package com.elvelin.inventory.navidad.a11.pps

import kotlinx.coroutines.flow.StateFlow

/**
 * Signals the publisher provides about its user; each is null until set.
 */
interface A11PublisherProvidedSignalsContext {
    val userId: StateFlow<String?>
    val installedApps: StateFlow<List<String>?>
    val isPaidUser: StateFlow<Boolean?>

    fun setUserId(userId: String?)

    fun setInstalledApps(installedApps: List<String>?)

    fun setPaidUser(isPaidUser: Boolean?)
}
