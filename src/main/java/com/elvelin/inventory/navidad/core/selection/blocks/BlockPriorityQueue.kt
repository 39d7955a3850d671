/*
 * Ranks mediation blocks by the clearing value of their current winner and picks the final ad
 * result. buildPriority must run first. It processes each block in list order, gives it the best
 * winner among the blocks already queued, and then queues it. processBestBlocks then drains the
 * queue from the highest value down. The first block with a result supplies the winner, a block
 * that did not load is processed a second time with no previous result, and every block polled
 * after the winner is only reported through sendEvent with false.
 */
package com.elvelin.inventory.navidad.core.selection.blocks

import android.app.Activity
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.inventory.navidad.core.selection.context.SelectorControllerContext
import com.elvelin.inventory.navidad.logging.logger
import java.util.PriorityQueue

internal class BlockPriorityQueue(
    val selectionContext: SelectionContext,
    val selectorControllerContext: SelectorControllerContext,
) {
    companion object {
        private const val QUEUE_CAPACITY = 10
    }

    /**
     * The queue is lazy, so the comparator declared below is set by the time the queue is first
     * used. The capacity is only the initial size, and the queue grows past ten.
     */
    private val priorityQueue: PriorityQueue<MediationBlock> by lazy { PriorityQueue(QUEUE_CAPACITY, mediationBlockComparator) }

    // Highest clearing value first; blocks without a winner go last
    private val mediationBlockComparator = Comparator<MediationBlock> { o1, o2 ->
        val revenueA = o1.currentWinner?.clearingValue
        val revenueB = o2.currentWinner?.clearingValue

        // Descending order: for values 2.0 and 5.0 this returns a positive number, so the 5.0
        // block is polled first. A null value sorts after any value, and two nulls tie.
        if (revenueA != null && revenueB != null) return@Comparator revenueB.compareTo(revenueA)
        return@Comparator if (revenueA == null && revenueB == null) 0 else if (revenueA == null) 1 else -1
    }

    fun buildPriority(activity: Activity, blocks: List<MediationBlock>?, sendEvent: (MediationBlock) -> Unit) {
        logger().debug("[Block][${selectionContext.adType}] - Building priority queue")

        blocks?.forEach {
            sendEvent.invoke(it)

            // The head is the best winner queued so far, and it is null for the first block. The
            // block is added only after processing, so its place reflects the winner it just
            // produced.
            val blockBestPreviousWinner = priorityQueue.peek()?.currentWinner
            it.process(activity, selectionContext, selectorControllerContext, blockBestPreviousWinner)
            priorityQueue.add(it)
        }
    }

    fun processBestBlocks(activity: Activity, sendEvent: (MediationBlock, Boolean) -> Unit): MediationBlockResult? {
        logger().debug("[Block][${selectionContext.adType}] - Processing priority queue")
        var winner: MediationBlockResult? = null

        while (!priorityQueue.isEmpty()) {
            val mediationBlock = priorityQueue.poll() ?: break

            when {
                winner != null -> {
                    sendEvent.invoke(mediationBlock, false)
                }
                else -> {
                    logger().debug("[Block][${selectionContext.adType}] - Priority queue returned the most optimal block [${mediationBlock.blockType}]")

                    when (mediationBlock.hasLoadedProcessor) {
                        true -> {
                            sendEvent.invoke(mediationBlock, true)

                            // A block marked as loaded but with no current winner leaves winner
                            // null, so the next polled block is still tried.
                            winner = mediationBlock.currentWinner
                            winner?.also {
                                logger().debug("[Block][${selectionContext.adType}][${mediationBlock.blockType}] - Block returned processor ${it.mostValuableProcessor?.adAdapter?.adProviderId}")
                            } ?: continue
                        }
                        else -> {
                            logger().debug("[Block][${selectionContext.adType}][${mediationBlock.blockType}] - Block didn't load on first run, processing second time")

                            // The retry passes no previous result. If it still yields no winner,
                            // the block is reported as failed and the loop moves on to the next
                            // block.
                            mediationBlock.process(activity, selectionContext, selectorControllerContext, null)

                            val mediationBlockResult = mediationBlock.currentWinner
                            when {
                                mediationBlockResult != null -> {
                                    logger().debug("[Block][${selectionContext.adType}][${mediationBlock.blockType}] - Block returned processor ${mediationBlockResult.mostValuableProcessor?.adAdapter?.adProviderId}")
                                    winner = mediationBlockResult
                                    sendEvent.invoke(mediationBlock, true)
                                    continue
                                }
                                else -> {
                                    logger().debug("[Block][${selectionContext.adType}][${mediationBlock.blockType}] - Block failed to load")
                                    sendEvent.invoke(mediationBlock, false)
                                    continue
                                }
                            }
                        }
                    }
                }
            }
        }
        // This is null when every block failed or the queue was empty, for example when
        // buildPriority got a null list.
        return winner
    }
}
