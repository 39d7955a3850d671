/*
 * Stores privacy settings supplied by the host: a plain child-directed flag set through init, plus
 * consent and do-not-sell values published as read-only state flows so collectors react when they
 * change.
 */
package com.elvelin.inventory.navidad.a11.privacy

import com.elvelin.felis.base.utils.logger
import com.elvelin.sirius.api.UserConsent

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@Singleton
class A11PrivacyServiceImpl @Inject constructor() : A11PrivacyService {

    /**
     * This is not a flow, so readers only see the value present when they read it; it stays null
     * until init is called.
     */
    private var _isChildDirected: Boolean? = null

    override val isChildDirected: Boolean? get() = _isChildDirected

    private val _userConsent = MutableStateFlow<UserConsent?>(null)
    override val userConsent: StateFlow<UserConsent?> = _userConsent.asStateFlow()

    private val _doNotSell = MutableStateFlow<Boolean?>(null)
    override val doNotSell: StateFlow<Boolean?> = _doNotSell.asStateFlow()

    override fun init(isChildDirected: Boolean?) {
        logger().debug("isChildDirected: $isChildDirected")

        _isChildDirected = isChildDirected
    }

    override fun setUserConsent(userConsent: UserConsent?) {
        logger().debug("userConsent: $userConsent")

        _userConsent.value = userConsent
    }

    override fun setDoNotSell(doNotSell: Boolean?) {
        logger().debug("doNotSell: $doNotSell")

        _doNotSell.value = doNotSell
    }
}
