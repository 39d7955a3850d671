package com.elvelin.inventory.navidad.core.selection.context

import com.elvelin.inventory.api.core.AdTypes
import com.elvelin.inventory.navidad.core.storage.AdStorageController

/**
 * Represents the context of an ad selection process.
 * Contains the current position, iteration, condition status, loaded ads number, and the selector controller context.
 *
 * @property position The current position in the selection process.
 * @property iteration The current iteration number in the selection process.
 * @property isConditionMet Indicates if a stop condition has been met.
 * @property currentLoadedAdsNumber The number of ads currently loaded.
 * @property selectorControllerContext The context of the selector controller.
 * @property adSelectorId The ID of the ad selector.
 * @property adStorageController The controller for managing ad retrieval.
 * @property isAlreadyNoConnectionFilteredAdapter Indicates if the selection context has a 'no connection filter adapter' already.
 * @property adType The type of ad being selected.
 */
internal data class SelectionContext(
    val position: Int = 0,
    val iteration: Int = 0,
    val isConditionMet: Boolean = false,
    val currentLoadedAdsNumber: Int = 0,
    val selectorControllerContext: SelectorControllerContext,
    val adSelectorId: String?,
    private val adStorageController: AdStorageController,
    val isAlreadyNoConnectionFilteredAdapter: Boolean = false,
    val adType: AdTypes,
    val selectionIdOverride: Long? = null,
) {
    /**
     * The current size of the ad storage (get method).
     */
    val currentStorageSize: Int
        get() = adStorageController.getStorageSize()

    /**
     * The ID of the current selection process.
     */
    val selectionId: Long
        get() = selectionIdOverride ?: selectorControllerContext.selectionId
}
