/*
 * Records, per ad unit, the mediation type implied by the most recently checked adapter list, in a
 * lazily created shared map where each new check for a unit overwrites the old entry.
 */
package com.elvelin.inventory.navidad.core.selection

import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.core.adapters.AdAdapter

internal object SelectionMetaData {
    val selectionMediationTypes: MutableMap<AdUnits, MediationType> by lazy { mutableMapOf() }

    fun checkCurrentMediation(adAdapters: List<AdAdapter>, adUnit: AdUnits) {
        val mediationType = when {
            // The checks run in order, so a list matching both substrings gets the first type, and
            // a list matching neither, or an empty one, gets the default.
            adAdapters.any { it.adProviderId.contains("levelplay") } -> {
                MediationType.LEVELPLAY
            }
            adAdapters.any { it.adProviderId.contains("max") } -> {
                MediationType.MAX
            }
            else -> {
                MediationType.O7
            }
        }

        selectionMediationTypes[adUnit] = mediationType
    }
}
