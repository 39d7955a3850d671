/*
 * Stops ad selection whenever appLifecycleProvider.isStarted() returns false, and reports this
 * stop with isStoppedWithFill false.
 */
package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

internal class ForceStopCondition(
    private val appLifecycleProvider: AppLifecycleProvider,
) : StopCondition {
    override val name: StopConditions = StopConditions.FORCE
    override val isStoppedWithFill: Boolean = false

    /**
     * The provider is asked again on every call, so the result follows the app's current state
     * rather than its state at construction.
     */
    override fun isStopped(selectionContext: SelectionContext): Boolean = !appLifecycleProvider.isStarted()
}
