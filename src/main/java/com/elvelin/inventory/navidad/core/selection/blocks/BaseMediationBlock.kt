/*
 * Base for a mediation block that walks its processors in their given order, while a subclass
 * decides for each one whether to load, skip or stop, and how each load outcome changes the
 * block's result. process works on a private copy of the processors and removes them from the
 * front, so a processor that was loaded or skipped is gone for later calls on the same block. A
 * later call resumes where a STOP left off. The incoming context and the previous block's result
 * are stored in fields the subclass hooks can read, and the context is replaced by the one a
 * loaded adapter's request carries.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.selection.AdSelectors
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.core.selection.processors.AdSelectorProcessor
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.navidad.o7.config.NavidAdConfig
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal abstract class BaseMediationBlock(
    override val blockType: MediationBlockType,
    blockConfigurationItem: NavidAdConfig.BlockItemConfig?,
    override val blockIndex: Int,
    override val selector: AdSelectors,
    override val adAdapters: List<AdAdapter>,
    final override val processors: List<AdSelectorProcessor>?,
    override var blockIteration: BlockIteration = BlockIteration.FIRST,
) : MediationBlock {
    /**
     * Without configuration the block reports the id "unknown" and a neutral factor of 1.0.
     */
    override val blockId: String = blockConfigurationItem?.id ?: "unknown"
    override val adjustmentFactor: Double = blockConfigurationItem?.adjustmentFactor ?: 1.0
    override var hasLoadedProcessor = false
    override var timeProcessing: Duration = 0.toDuration(DurationUnit.MILLISECONDS)
    /**
     * Mirrors currentBlockResult and stays null until something assigns that field.
     */
    override val currentWinner: MediationBlockResult?
        get() = currentBlockResult

    /**
     * Copied once when the block is built and never refilled, so processors consumed by one
     * process call are not available to the next.
     */
    private val processorStack: MutableList<AdSelectorProcessor>? = processors?.toMutableList()
    var currentBlockResult: MediationBlockResult? = null

    lateinit var newSelectionContext: SelectionContext
    var previousBlockResult: MediationBlockResult? = null

    override fun process(
        activity: Activity,
        selectionContext: SelectionContext,
        selectorControllerContext: SelectorControllerContext,
        previousResult: MediationBlockResult?
    ) {
        // With null or no remaining processors the call returns before storing the context or the
        // previous result.
        if (processorStack.isNullOrEmpty()) {
            logger().debug("[Block][${selectionContext.adType}][${blockType}] - No processors were provided, skipping block")
            return
        }
        newSelectionContext = selectionContext
        previousBlockResult = previousResult

        while (processorStack.isNotEmpty()) {
            // Only the head is examined: LOAD removes and loads it, SKIP drops it without loading,
            // and STOP leaves it in place and ends this call.
            when (canLoadProcessor(processorStack.first())) {
                BlockLoadingStatus.LOAD -> {
                    val processor = processorStack.removeFirstOrNull() ?: run {
                        logger().debug("[Block] - No processor was null, exiting block")
                        return
                    }

                    val processorState = loadProcessor(processor, selectorControllerContext, activity)
                    // If the loaded adapter's request carries a selection context,
                    // resolveProcessorState and later processors see that context instead of the
                    // one passed in.
                    processor.adAdapter.requestContext?.selectionContext?.also { newSelectionContext = it }
                    logger().debug("[Block][${selectionContext.adType}][$blockType] - Resolving processor $processorState - ${processor.adAdapter.creationContext.common.adProviderId}")
                    resolveProcessorState(processor, processorState)
                }
                BlockLoadingStatus.SKIP -> {
                    processorStack.removeFirstOrNull()
                }
                BlockLoadingStatus.STOP -> {
                    break
                }
            }
        }
    }

    abstract fun resolveProcessorState(processor: AdSelectorProcessor, processorState: AdSelectorProcessor.States)

    abstract fun canLoadProcessor(processor: AdSelectorProcessor): BlockLoadingStatus

    abstract fun loadProcessor(
        processor: AdSelectorProcessor,
        selectorControllerContext: SelectorControllerContext,
        activity: Activity
    ): AdSelectorProcessor.States
}
