package com.elvelin.inventory.navidad.core.storage.comparators

import com.elvelin.inventory.navidad.core.storage.AdUnitResult

/**
 * An [AdUnitResultComparator] that orders items by their [com.elvelin.inventory.navidad.core.storage.AdUnitResultStates.priority].
 *
 * Items with a higher priority value come first.
 *
 * Supports chaining of comparators via [deeperComparator], which runs if the states are equal.
 */
internal open class AdUnitResultStateComparator : AdUnitResultComparator {

    /**
     * An optional secondary [AdUnitResultComparator] to further refine ordering
     * if the priority of the compared items is equal.
     */
    var deeperComparator: AdUnitResultComparator? = null

    override fun compare(first: AdUnitResult, second: AdUnitResult): Int {
        val priority1 = first.state.priority
        val priority2 = second.state.priority

        return when {
            // Inverted so a higher priority returns −1 and sorts first. Equal priorities defer to
            // deeperComparator, and give 0 when none is set.
            priority1 > priority2 -> -1
            priority1 < priority2 -> 1
            else -> deeperComparator?.compare(first, second) ?: 0
        }
    }
}
