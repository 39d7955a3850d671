/*
 * Holds a nullable list of analytics URL provider strings.
 */
package com.elvelin.felis.core.config.domain

data class ServiceUrls(
    val navidadAnalyticsUrlProviderList: List<String>?,
)
