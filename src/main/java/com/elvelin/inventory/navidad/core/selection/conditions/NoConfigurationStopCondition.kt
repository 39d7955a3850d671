package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

/**
 * Represents a stop condition when there is no configuration available.
 * This condition is always met and cannot be changed.
 */
internal class NoConfigurationStopCondition : StopCondition {
    override val name: StopConditions = StopConditions.NO_CONFIG
    override val isStoppedWithFill: Boolean = false

    /**
     * Ignores the context, so any selection using this condition stops at its first check. It is
     * never reported as a fill.
     */
    override fun isStopped(selectionContext: SelectionContext): Boolean = true
}
