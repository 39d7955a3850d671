package com.elvelin.inventory.navidad.core.selection.conditions

import com.elvelin.inventory.navidad.core.common.StopConditions
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext

/**
 * Represents a stop condition based on a finite number of iterations.
 *
 * @property maxIterations The maximum number of iterations allowed before stopping.
 *
 * Usage:
 * ```
 * val stopCondition = FiniteIterationStopCondition(maxIterations = 5)
 * val shouldStop = stopCondition.isStopped(selectionContext)
 * ```
 */
internal class FiniteIterationStopCondition(private var maxIterations: Int = 1) : StopCondition {
    override val name: StopConditions = StopConditions.FINITE_ITERATION
    /**
     * Reaching the iteration limit is not reported as a fill.
     */
    override val isStoppedWithFill: Boolean = false

    /**
     * Iteration starts at 0, so the default limit of 1 stops after one iteration. A limit of 0 or
     * less stops at the first check.
     */
    override fun isStopped(selectionContext: SelectionContext): Boolean = selectionContext.iteration >= maxIterations
}
