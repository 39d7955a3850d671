package com.elvelin.inventory.navidad.core.storage

/**
 * These are the possible [AdUnitResult.state] states. The given [AdUnitResultStates.priority] allows
 * to safely establish an ordering against [AdUnitResult.state] as to which AdUnitResult is prioritary
 * in the eyes of the YieldOptimizer.
 * The higher the value in the possible states, the more prioritary.
 */
enum class AdUnitResultStates(val priority: Int) {

    READY(10),
    DISPLAYED(20),
    ENDING(30),
    /**
     * COMPLETED and EXPIRED rank below READY, so finished or expired results sort after every live
     * one.
     */
    COMPLETED(2),
    EXPIRED(1),
}
