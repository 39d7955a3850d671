/*
 * Stops ad selection once the ad storage holds at least one ad, and reports this stop with
 * isStoppedWithFill true.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

internal class StorageSizeOneStopCondition : StopCondition {
    companion object {
        // Number of stored ads at which the selection stops
        private const val MAX_STORAGE_SIZE = 1
    }

    override val name: StopConditions = StopConditions.STORAGE_FULL
    override val isStoppedWithFill: Boolean = true

    /**
     * The storage size is read on each call: a size of 0 keeps selecting, while 1 or more stops.
     */
    override fun isStopped(selectionContext: SelectionContext): Boolean =
        selectionContext.currentStorageSize >= MAX_STORAGE_SIZE
}
