/*
 * Banner-specific ad selector controller. On construction it reads from storage, on the executor
 * scope, whether auto-load is enabled for its ad unit and passes the answer to an optional
 * listener. It also sets a banner publisher config at the standard size straight away. Later size
 * changes replace that config, and storage result changes restart selection through the base
 * class. The listener is null at first, so it must be assigned before the storage read finishes or
 * that answer is dropped.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.inventory.api.a11.A11BannerAdSize
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.core.adapters.AdAdapterRegistry
import com.elvelin.inventory.navidad.core.common.AppLifecycleProvider
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.running.ComponentRunningController
import com.elvelin.inventory.navidad.core.selection.AdSelectorRegistry
import com.elvelin.inventory.navidad.core.selection.BaseAdSelectorController
import com.elvelin.inventory.navidad.core.selection.PublisherAdConfig
import com.elvelin.inventory.navidad.core.storage.AdStorageController
import com.elvelin.inventory.navidad.core.yieldoptimizer.YieldOptimizerFactory
import kotlinx.coroutines.launch
import timber.log.Timber

class BannerAdSelectorController(
    adAdapterRegistry: AdAdapterRegistry,
    adSelectorRegistry: AdSelectorRegistry,
    adStorageController: AdStorageController,
    taskExecutorService: TaskExecutorService,
    appServices: AppServices,
    componentRunningController: ComponentRunningController,
    appLifecycleProvider: AppLifecycleProvider,
    adUnit: AdUnits,
    yieldOptimizerFactory: YieldOptimizerFactory
) : BaseAdSelectorController(
    adAdapterRegistry,
    adSelectorRegistry,
    adStorageController,
    taskExecutorService,
    appServices,
    componentRunningController,
    appLifecycleProvider,
    adUnit,
    yieldOptimizerFactory
) {

    // Notified when the auto-load setting for this ad unit is resolved
    var autoLoadListener: ((Boolean) -> Unit)? = null

    /**
     * The launch does not block, so the standard-size config below is set before the auto-load
     * flag is known.
     */
    init {
        //Check if AutoLoad is enabled in the Storage for this adUnit.
        taskExecutorService.scope.launch {
            onAutoLoadResolved(adStorageController.isAutoLoadEnabled(adUnit))
        }

        // Initialize selector controller with publisher configs
        setPublisherAdConfig(
            PublisherAdConfig.Banner(
                adUnit = adUnit,
                adActiveSize = A11BannerAdSize.Standard,
            )
        )
    }

    /**
     * The safe call drops a result that arrives while no listener is set; nothing queues it for a
     * later listener.
     */
    override fun onAutoLoadResolved(autoLoad: Boolean) {
        autoLoadListener?.invoke(autoLoad)
    }

    /**
     * Replaces the active config with a new Banner config for this controller's ad unit, so only
     * the size changes.
     */
    fun setAdSize(value: A11BannerAdSize) {
        setPublisherAdConfig(
            PublisherAdConfig.Banner(
                adUnit = adUnit,
                adActiveSize = value,
            )
        )
    }

    /**
     * Storage results changing calls for a new selection pass, which the base controller's
     * internal start performs.
     */
    fun onAddStorageResultChanged(){
        Timber.d("$adUnit SelectorController onAddStorageResultChanged()")
        startSelectionInternally()
    }

}
