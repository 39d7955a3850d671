/*
 * User config with a nullable country code and a flag for showing its override.
 */
package com.elvelin.felis.core.config.domain

data class User(
    val isH: Boolean,
    val countryCode: String?,
    val showCountryCodeOverride: Boolean,
)
