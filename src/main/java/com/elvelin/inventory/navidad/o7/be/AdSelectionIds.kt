package com.elvelin.inventory.navidad.o7.be

/**
 * Enum representing different ad selection strategies.
 *
 * Each enum constant corresponds to a specific ad selection configuration and is
 * identified by a unique system name.
 *
 * @property systemName The unique string identifier for the ad selection configuration.
 */
enum class AdSelectionIds(val systemName: String) {

    /** Ad selection for hybrid mediation. */
    HYBRID_MEDIATION_01("hybrid_mediation_01")

}
