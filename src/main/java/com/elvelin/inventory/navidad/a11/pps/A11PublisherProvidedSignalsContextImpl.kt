/*
 * Keeps publisher-supplied user signals (user id, installed apps and paid status) as observable
 * state flows. Each setter logs the new value and replaces the current one, and null means the
 * signal is unset.
 */
package com.elvelin.inventory.navidad.a11.pps

import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.info.UidProvider

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class A11PublisherProvidedSignalsContextImpl @Inject constructor() :
    A11PublisherProvidedSignalsContext {

    private val _userId: MutableStateFlow<String?> = MutableStateFlow(null)
    override val userId: StateFlow<String?> = _userId

    private val _installedApps: MutableStateFlow<List<String>?> = MutableStateFlow(null)
    override val installedApps: StateFlow<List<String>?> = _installedApps.asStateFlow()

    private val _isPaidUser: MutableStateFlow<Boolean?> = MutableStateFlow(null)
    override val isPaidUser: StateFlow<Boolean?> = _isPaidUser.asStateFlow()

    override fun setUserId(userId: String?) {
        logger().debug("userId: $userId")

        // The user id is also written into the shared UidProvider.uid before this flow updates, so
        // code reading UidProvider gets the same id.
        UidProvider.uid.value = userId

        _userId.value = userId
    }

    override fun setInstalledApps(installedApps: List<String>?) {
        logger().debug("installedApps: $installedApps")

        _installedApps.value = installedApps
    }

    override fun setPaidUser(isPaidUser: Boolean?) {
        logger().debug("paidUser: $isPaidUser")

        _isPaidUser.value = isPaidUser
    }
}
