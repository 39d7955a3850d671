package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity

import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig

import kotlin.time.measureTime

/**
 * Represents an offline mediation block.
 *
 * @param blockType The type of the block.
 * @param blockConfigurationItem The configuration item of the block.
 * @param blockIndex The index of the block.
 * @param selector The ad selector associated with the block.
 * @param adAdapters The list of ad adapters for loading.
 * @param processor The list of ad selector processors of the block.
 */
internal class OfflineMediationBlock(
    blockType: MediationBlockType,
    blockConfigurationItem: NavidAdConfig.BlockItemConfig,
    blockIndex: Int,
    selector: AdSelectors,
    adAdapters: List<AdAdapter>,
    processor: List<AdSelectorProcessor>?,
) : BaseMediationBlock(
    blockType,
    blockConfigurationItem,
    blockIndex,
    selector,
    adAdapters,
    processor,
) {
    @Throws(InterruptedException::class)
    override fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?,
    ) {
        // Adds this run's elapsed time to the running total, so repeated calls accumulate. The
        // time covers the whole base processing, not just this block's own work.
        timeProcessing += measureTime {
            super.process(activity, selectionContext, selectorControllerContext, previousResult)
        }
    }

    /**
     * Each load gets the selection context in newSelectionContext, tagged with this
     * block's index. The four trailing arguments are always passed as null.
     */
    override fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity,
    ): AdSelectorProcessor.States =
        processor.load(
            newSelectionContext,
            selectorControllerContext,
            activity,
            blockIndex,
            null,
            null,
            null,
            null,
        )

    /**
     * Always returns LOAD, so no processor is skipped here. The offline check only decides whether
     * to log.
     */
    override fun canLoadProcessor(processor: AdSelectorProcessor): BlockLoadingStatus {
        if (processor.adAdapter?.isOfflineAd == true) {
            logger().debug("[Block][${processor.adUnit.type}][$blockType] - Load offline processor - $blockId")
        }
        return BlockLoadingStatus.LOAD
    }

    override fun resolveProcessorState(
        processor: AdSelectorProcessor,
        processorState: AdSelectorProcessor.States,
    ) {
        // Only a LOADED state from an offline adapter triggers postLoaded(). Any other state, or a
        // non-offline adapter, is left untouched by this block.
        if (processorState == AdSelectorProcessor.States.LOADED && processor.adAdapter.isOfflineAd) {
            logger().debug("[Block][${processor.adUnit.type}][$blockType] - Offline processor completed")
            processor.postLoaded()
        }
    }
}
