/*
 * General config data, carrying a client country code that may be null.
 */
package com.elvelin.felis.core.config.domain

data class General(
    val clientCountryCode: String?,
)
