/*
 * Each refresh reason carries a string code, which serialize and toString both return.
 */
package com.elvelin.felis.core.config.domain

enum class RefreshReason(internal val value: String) {
    CountryChange("countryChange");

    internal fun serialize() = value

    override fun toString() = value

    internal companion object {
        /**
         * An unknown code throws NoSuchElementException.
         */
        fun deserialize(serializedValue: String) = entries.first { it.value == serializedValue }
    }
}
