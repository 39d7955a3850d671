/*
 * Discovers a per-ad-unit bid price by handing out floors from a queue and learning from fill and
 * no-fill results. It learns in one of two modes: an EMA mode held in `ema`, and a Bayesian mode
 * whose posterior is held in `bayesian`. `next` takes the highest remaining floor from `prices`,
 * raised to the external floor and to any cached price, and removes it from the queue. `update`
 * feeds each result through `updateState`, which updates the EMA bounds, may switch mode, marks
 * `prices` dirty so it is rebuilt on the next call, and writes the learned values to `stateStore`.
 * All public entry points serialize on `lock`, and construction restores persisted state before
 * building the first queue.
 */
package com.elvelin.inventory.navidad.core.pricediscovery.hybrid

import com.elvelin.inventory.navidad.core.pricediscovery.AdCall
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallResult
import com.elvelin.inventory.navidad.core.pricediscovery.AdCallType
import com.elvelin.inventory.navidad.core.pricediscovery.PenaltyBox
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscovery
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryContext
import com.elvelin.inventory.navidad.core.pricediscovery.PriceDiscoveryStateStore
import com.elvelin.inventory.navidad.core.pricediscovery.toLogString
import com.elvelin.inventory.navidad.core.yieldoptimizer.YoLog
import java.math.BigDecimal
import kotlin.math.exp
import kotlin.math.max

/**
 * Hybrid price-floor discovery algorithm.
 *
 * Combines [HybridEmaMode] and [HybridBayesianMode] with a [PenaltyBox] safety system.
 * By default, uses EMA-based floor adjustment. After [nFillsSwitch] fills in EMA mode,
 * switches to Bayesian posterior updates. A tripped penalty box or an outlier fill reverts
 * to EMA mode. Configurable [coldMode] inserts extra floors when no calls are active.
 */
class HybridDynamicPriceDiscovery(
    private val coldMode: ColdModeBehavior,
    price: Double,
    emaAlpha: Double,
    adjustment: Double,
    nFloors: Int,
    safeFloorPercent: Double,
    private val nFillsSwitch: Int?,
    targetFillRates: List<Double>? = null,
    learningRate: Double,
    priorStrength: Double,
    outlierZThreshold: Double?,
    adUnitId: String,
    private val stateStore: PriceDiscoveryStateStore,
) : PriceDiscovery {
    // --- Configuration ---

    private val initialPrice = price
    /**
     * EMA state; in Bayesian mode its bounds are still updated, so a revert resumes from them
     * rather than from the initial price.
     */
    internal val ema: HybridEmaMode
    /**
     * Fixed Bayesian settings, passed into every posterior, prior, floor and outlier call.
     */
    internal val bayesianCfg: BayesianConfig

    // --- Mutable state ---

    internal var mode: HybridMode = HybridMode.EMA
    /**
     * Non-null exactly while `mode` is BAYESIAN; `enterBayesian`, `revertToEma`, `clearState` and
     * restore all set the two together.
     */
    internal var bayesian: HybridBayesianMode? = null
    /**
     * Records every observation in both modes, but only trips a revert in Bayesian mode; each mode
     * switch replaces it so earlier records don't carry over.
     */
    private var penaltyBox = PenaltyBox(false)
    /**
     * Positive EMA-mode fill values collected as samples for seeding the posterior.
     */
    internal var fillPrices = mutableListOf<Double>()
    /**
     * Fill counter since the last mode switch; reaching `nFillsSwitch` in EMA mode triggers
     * `enterBayesian`.
     */
    internal var fillsInMode = 0
    /**
     * Queue of floors to bid, consumed from the end, so the last element is always the next bid.
     */
    internal var prices: MutableList<Double> = mutableListOf()
    private var isCold: Boolean = false
    /**
     * Last external floor seen by `adjustForExternalFloor`; null until the first non-cold `next`.
     */
    private var previousFloorPrice: Double? = null
    private var calls = 0
    /**
     * When true, the next `ensurePrices` rebuilds `prices` from the active mode's floors.
     */
    internal var dirty: Boolean = false

    /**
     * Guards all mutable state across `update`, `next`, `clearState` and `makeEventData`.
     */
    private val lock = Any()

    // --- Persistence ---

    private val modeKey = PriceDiscoveryStateStore.hybridModeKey(adUnitId)
    /**
     * Keys are scoped by `adUnitId`, so each ad unit persists independently in a shared store.
     */
    private val emaPriceKey = PriceDiscoveryStateStore.hybridEmaPriceKey(adUnitId)
    private val highestFloorKey = PriceDiscoveryStateStore.hybridHighestFloorKey(adUnitId)
    private val muKey = PriceDiscoveryStateStore.hybridMuKey(adUnitId)
    private val logSigmaKey = PriceDiscoveryStateStore.hybridLogSigmaKey(adUnitId)
    private val nObsKey = PriceDiscoveryStateStore.hybridNObsKey(adUnitId)

    /**
     * Rejects bad configuration before any state is built, so every constructed instance has valid
     * ranges.
     */
    init {
        require(price > 0) { "price must be > 0" }
        require(emaAlpha in 0.0..1.0) { "emaAlpha must be in [0, 1]" }
        require(safeFloorPercent in 0.0..1.0) { "safeFloorPercent must be in [0, 1]" }
        // The lower bound is exclusive, so an adjustment of zero, which would leave no gap between
        // floors, is rejected.
        require(adjustment in 0.0..1.0 && adjustment > 0.0) { "adjustment must be in (0, 1]" }
        require(nFloors > 2) { "nFloors must be > 2" }
        require(nFillsSwitch == null || nFillsSwitch > 0) { "nFills must be > 0" }

        // One fewer insert than floors; with nFloors = 4 there are 3 inserts, and there must be
        // exactly 3 target fill rates.
        val numInserts = nFloors - 1
        val rates =
            if (targetFillRates != null) {
                require(targetFillRates.size == numInserts) { "targetFillRates must have nFloors - 1 entries" }
                targetFillRates
            } else {
                // Without explicit rates, one rate per insert is spread from 0.1 to 0.9.
                NormalMath.linspace(0.1, 0.9, numInserts)
            }
        // The range is open: a rate of exactly 0 or 1 fails here, whether supplied or generated.
        require(rates.all { it > 0.0 && it < 1.0 }) { "targetFillRates must all be in (0, 1)" }

        // The highest floor starts one adjustment above the price; for example, price 2.0 and
        // adjustment 0.25 give 2.5.
        ema =
            HybridEmaMode(
                emaAlpha,
                adjustment,
                safeFloorPercent,
                numInserts,
                emaPrice = price,
                highestFloor = price * (1 + adjustment),
            )
        bayesianCfg = BayesianConfig(rates, learningRate, priorStrength, safeFloorPercent, emaAlpha, outlierZThreshold)

        // Restore must run before `recompute` so that the first queue reflects persisted EMA or
        // Bayesian state instead of the defaults.
        restorePersistedState()
        recompute()
        logInternal("init: adUnitId=$adUnitId, context=${contextData()}")
    }

    // --- PriceDiscovery interface ---

    override fun update(
        adCallId: String,
        requestedPrice: BigDecimal,
        result: AdCallResult,
    ) {
        synchronized(lock) {
            logInternal("update: adCallID=$adCallId, requestedPrice=${requestedPrice.toLogString()}, result=$result")
            // A result that is not a Fill, such as NoFill, counts as a failure with no price.
            val success = result is AdCallResult.Fill
            val price = (result as? AdCallResult.Fill)?.price?.toDouble()
            val bid = requestedPrice.toDouble()
            // Non-finite values are dropped here because `updateState` would otherwise throw on
            // its `require` checks.
            if (bid.isInfinite() || bid.isNaN() || (price != null && (price.isInfinite() || price.isNaN()))) {
                logInternalE("update: non-finite price ignored, requested=$bid, price=$price")
                return
            }
            updateState(bid, success, price)
            logInternal("update: context=${contextData()}")
        }
    }

    override fun next(
        context: PriceDiscoveryContext,
        floorPrice: BigDecimal,
    ): Pair<AdCall, BigDecimal>? =
        synchronized(lock) {
            // Returning null on a non-finite floor leaves the queue and counters untouched.
            val floor = floorPrice.toDouble()
            if (floor.isInfinite() || floor.isNaN()) {
                logInternalE("next: non-finite floorPrice=$floor, no call made")
                return null
            }

            // Cold mode is entered again on every `next` that sees no active calls, so the cold
            // queue is rebuilt each time rather than drained.
            if (!context.anyActiveCalls() && coldMode != ColdModeBehavior.DEFAULT) enterColdMode()
            // Cold mode ends once its small queue is used up, so the next call resumes normal
            // floor trimming and rebuilding.
            if (isCold && prices.isEmpty()) isCold = false

            return nextInternal(context, floor)
        }

    /**
     * Returns the instance to its constructed state and wipes every persisted key, so a later
     * restart also starts fresh.
     */
    override fun clearState() {
        synchronized(lock) {
            logInternal("clearState")
            mode = HybridMode.EMA
            bayesian = null
            penaltyBox = PenaltyBox(false)
            fillsInMode = 0
            fillPrices = mutableListOf()
            ema.emaPrice = initialPrice
            ema.highestFloor = initialPrice * (1 + ema.adjustment)
            isCold = false
            previousFloorPrice = null
            dirty = false
            calls = 0
            removePersistedState()
            recompute()
        }
    }

    /**
     * The snapshot is taken under the lock so the fields in the map are consistent with one
     * another.
     */
    override fun makeEventData(): Map<String, Any?> =
        synchronized(lock) {
            contextData()
        }

    // --- Context data ---

    private fun contextData(): Map<String, Any?> =
        mapOf(
            "v" to CONTEXT_VERSION,
            "t" to "hybrid",
            "iP" to initialPrice,
            "cM" to coldMode.name,
            "eA" to ema.emaAlpha,
            "a" to ema.adjustment,
            "fC" to ema.nFloors + 1,
            "sFP" to ema.safeFloorPercent,
            "fTS" to nFillsSwitch,
            "tFRs" to bayesianCfg.targetFillRates,
            "lR" to bayesianCfg.learningRate,
            "pS" to bayesianCfg.priorStrength,
            "oZT" to bayesianCfg.outlierZThreshold,
            "m" to if (mode == HybridMode.BAYESIAN) MODE_BAYESIAN else MODE_EMA,
            "nC" to calls,
            "fIM" to fillsInMode,
            "eP" to ema.emaPrice,
            "hF" to ema.highestFloor,
            "fPs" to fillPrices.toList(),
            "mu" to bayesian?.mu,
            "lS" to bayesian?.logSigma,
            "sg" to bayesian?.sigma(),
            "muP" to bayesian?.muPrior,
            "muPS" to bayesian?.muPriorStd,
            "sgP" to bayesian?.sigmaPrior,
            "sgPS" to bayesian?.sigmaPriorStd,
            "nO" to bayesian?.nObs,
        )

    // --- Persistence ---

    private fun restorePersistedState() {
        // Each value is restored only if it is present and finite; otherwise the constructor
        // defaults remain.
        val savedEmaPrice = stateStore.getBigDecimal(emaPriceKey)?.toDouble()
        val savedHighestFloor = stateStore.getBigDecimal(highestFloorKey)?.toDouble()
        if (savedEmaPrice != null && !savedEmaPrice.isInfinite() && !savedEmaPrice.isNaN()) {
            ema.emaPrice = savedEmaPrice
        }
        if (savedHighestFloor != null && !savedHighestFloor.isInfinite() && !savedHighestFloor.isNaN()) {
            ema.highestFloor = savedHighestFloor
        }

        // Bayesian state is restored only when switching is configured and the stored mode says
        // Bayesian.
        if (nFillsSwitch != null && stateStore.getString(modeKey) == MODE_BAYESIAN) {
            val savedMu = stateStore.getBigDecimal(muKey)?.toDouble()
            val savedLogSigma = stateStore.getBigDecimal(logSigmaKey)?.toDouble()
            // A missing observation count falls back to 0.
            val savedNObs = stateStore.getBigDecimal(nObsKey)?.toInt() ?: 0
            if (savedMu != null && !savedMu.isInfinite() && !savedMu.isNaN() &&
                savedLogSigma != null && !savedLogSigma.isInfinite() && !savedLogSigma.isNaN()
            ) {
                // The log-sigma is stored, so `exp` turns it back into sigma when seeding; a
                // missing or non-finite mu or log-sigma keeps EMA mode.
                bayesian = HybridBayesianMode.seeded(savedMu, exp(savedLogSigma), savedNObs)
                mode = HybridMode.BAYESIAN
            }
        }
    }

    /**
     * Called after every processed observation, so the store always holds the latest EMA bounds
     * and posterior.
     */
    private fun persistState() {
        stateStore.putBigDecimal(emaPriceKey, ema.emaPrice.toBigDecimal())
        stateStore.putBigDecimal(highestFloorKey, ema.highestFloor.toBigDecimal())

        // A local copy allows a smart cast and a single read of `bayesian`.
        val posterior = bayesian
        if (posterior != null) {
            stateStore.putString(modeKey, MODE_BAYESIAN)
            stateStore.putBigDecimal(muKey, posterior.mu.toBigDecimal())
            stateStore.putBigDecimal(logSigmaKey, posterior.logSigma.toBigDecimal())
            stateStore.putBigDecimal(nObsKey, posterior.nObs.toBigDecimal())
        } else if (nFillsSwitch != null) {
            stateStore.putString(modeKey, MODE_EMA)
            stateStore.remove(muKey)
            stateStore.remove(logSigmaKey)
            stateStore.remove(nObsKey)
        }
    }

    private fun removePersistedState() {
        stateStore.remove(modeKey)
        stateStore.remove(emaPriceKey)
        stateStore.remove(highestFloorKey)
        stateStore.remove(muKey)
        stateStore.remove(logSigmaKey)
        stateStore.remove(nObsKey)
    }

    // --- Floor management ---

    internal fun activeFloors(): List<Double> =
        when (mode) {
            // Bayesian floors come from the current posterior and the configured target fill
            // rates.
            HybridMode.BAYESIAN ->
                checkNotNull(bayesian) { "Bayesian mode implies bayesian != null" }.getFloors(bayesianCfg)
            HybridMode.EMA -> ema.floors
        }

    /**
     * Replaces the whole queue, discarding any floors not yet bid.
     */
    private fun recompute() {
        prices = activeFloors().toMutableList()
    }

    /**
     * Lazy rebuild: only results that set `dirty` force a new queue; otherwise the existing queue
     * keeps draining.
     */
    internal fun ensurePrices() {
        if (dirty) {
            recompute()
            dirty = false
        }
    }

    /** Adjust for external floor mutations and remove ineligible prices. */
    internal fun adjustForExternalFloor(floorPrice: Double) {
        // `nextInternal` passes only floors already checked for finiteness in `next`.
        require(!floorPrice.isInfinite() && !floorPrice.isNaN()) { "floorPrice must be finite, got $floorPrice" }
        val prev = previousFloorPrice
        // The first floor seen only schedules a full rebuild.
        if (prev == null) {
            previousFloorPrice = floorPrice
            dirty = true
        } else if (prev != floorPrice) {
            logInternal("adjustForExternalFloor: floorPrice $prev -> $floorPrice, trimming prices below new floor")
            previousFloorPrice = floorPrice
            prices.removeAll { it < floorPrice }
        }
    }

    // --- Update pipeline ---

    internal fun updateState(
        requestedPrice: Double,
        success: Boolean,
        price: Double?,
    ) {
        // `update` filters non-finite values first, so these checks only fail for direct internal
        // callers.
        require(!requestedPrice.isInfinite() && !requestedPrice.isNaN()) { "requestedPrice must be finite, got $requestedPrice" }
        require(price == null || (!price.isInfinite() && !price.isNaN())) { "price must be finite, got $price" }

        // Recorded before any mode logic, so the observation that trips the box counts toward it.
        penaltyBox.record(
            BigDecimal.valueOf(requestedPrice),
            if (success) AdCallResult.Fill(price?.toBigDecimal()) else AdCallResult.NoFill,
        )
        // In EMA mode an active penalty box is ignored.
        val penaltyBoxTripped = mode == HybridMode.BAYESIAN && penaltyBox.isActive
        val bayesianSafe = mode == HybridMode.BAYESIAN && !penaltyBoxTripped

        // Pre-compute observation value before any EMA or posterior updates
        val actualValue =
            when {
                // The learned value is the higher of the bid and the fill price; a bid of 1.2
                // filled at 1.0 yields 1.2.
                success && price != null -> max(price, requestedPrice)
                // A fill with no price in safe Bayesian mode falls back to the bid.
                success && bayesianSafe -> requestedPrice
                // A fill with no price in EMA mode yields no value and the observation is skipped
                // below.
                success -> null
                else -> requestedPrice
            }

        // Penalty box revert
        if (penaltyBoxTripped) {
            // A trip reverts even on a fill, carrying that fill's value in as the first EMA
            // sample.
            logInternal("updateState: penalty box tripped, reverting to EMA")
            actualValue?.let { ema.updateBounds(it, success) }
            revertToEma(if (success) actualValue else null)
            dirty = true
            persistState()
            return
        }

        // Skipped observations don't count toward the switch, don't mark the queue dirty and
        // aren't persisted.
        val value = actualValue ?: return

        // EMA bounds move on every valid observation, even in Bayesian mode.
        ema.updateBounds(value, success)

        if (success) {
            // The bid is passed as the floor from which the prior is updated on Bayesian fills.
            onFill(value, requestedPrice)
        } else if (mode == HybridMode.BAYESIAN && requestedPrice > NO_DEMAND_FLOOR_EPSILON) {
            // Bayesian mode also learns from no-fill observations
            posteriorStep(requestedPrice, isFill = false)
            // No-fills at a bid of about zero are skipped because they carry no demand signal.
            checkNotNull(bayesian).updatePriorFromFloor(bayesianCfg, requestedPrice)
        }

        // Only fills rebuild the queue; after a no-fill the next lower queued floor is bid.
        if (success) dirty = true
        persistState()
    }

    internal fun posteriorStep(
        price: Double,
        isFill: Boolean,
    ) {
        // The posterior object does the update in place; this helper only enforces the mode
        // invariant.
        checkNotNull(bayesian) { "Bayesian mode implies bayesian != null" }.updatePosterior(bayesianCfg, price, isFill)
    }

    // --- Mode transitions ---

    private fun onFill(
        value: Double,
        floorPrice: Double,
    ) {
        // Counted before the mode branch, but both mode switches reset it to 0.
        fillsInMode++

        when (mode) {
            HybridMode.BAYESIAN -> {
                // An outlier fill abandons the posterior rather than being learned from, and seeds
                // EMA with the outlier value.
                if (checkNotNull(bayesian).isOutlier(bayesianCfg, value)) {
                    revertToEma(value)
                } else {
                    posteriorStep(value, isFill = true)
                    checkNotNull(bayesian).updatePriorFromFloor(bayesianCfg, floorPrice)
                }
            }
            HybridMode.EMA -> {
                if (nFillsSwitch != null) {
                    // Zero or near-zero fills count toward the switch but are not kept as samples.
                    if (value > NO_DEMAND_FLOOR_EPSILON) fillPrices.add(value)
                    // Equality fires once, because `enterBayesian` resets the count.
                    if (fillsInMode == nFillsSwitch) enterBayesian()
                }
            }
        }
    }

    private fun enterBayesian() {
        logInternal("enterBayesian")
        // The posterior is seeded from the collected fills and the current EMA price.
        bayesian = HybridBayesianMode.fromSamples(fillPrices, ema.emaPrice)
        mode = HybridMode.BAYESIAN
        fillPrices.clear()
        fillsInMode = 0
        // A fresh penalty box stops EMA-era no-fills from tripping Bayesian mode at once.
        penaltyBox = PenaltyBox(false)
    }

    private fun revertToEma(value: Double?) {
        logInternal("revertToEma: value=$value")
        bayesian = null
        mode = HybridMode.EMA
        // A positive carried value becomes the first sample for the next switch.
        fillPrices = if (value != null && value > NO_DEMAND_FLOOR_EPSILON) mutableListOf(value) else mutableListOf()
        fillsInMode = 0
        penaltyBox = PenaltyBox(false)
    }

    // --- Cold mode ---

    private fun enterColdMode() {
        logInternal("entering cold mode")
        isCold = true
        // Cleared first so that ZERO_FIRST doesn't trigger a rebuild; the other branches set it
        // again to get fresh floors.
        dirty = false
        when (coldMode) {
            // A single zero bid.
            ColdModeBehavior.ZERO_FIRST -> prices = mutableListOf(0.0)
            ColdModeBehavior.SAFE_ZERO -> {
                dirty = true
                ensurePrices()
                // The queue is consumed from the end, so this bids the first active floor and then
                // zero.
                prices = mutableListOf(0.0, prices[0])
            }
            ColdModeBehavior.EMA_SAFE_ZERO -> {
                dirty = true
                ensurePrices()
                // The second-to-last floor, which needs at least two floors; with nFloors > 2 the
                // EMA list is expected to meet this.
                val safeFloor = prices[prices.size - 2]
                // The bid order is the second-to-last floor, then the first floor, then zero.
                prices = mutableListOf(0.0, prices[0], safeFloor)
            }
            ColdModeBehavior.DEFAULT -> isCold = false
        }
        logInternal("enterColdMode: $coldMode -> prices=$prices")
    }

    // --- Next-call selection ---

    private fun nextInternal(
        context: PriceDiscoveryContext,
        floorPrice: Double,
    ): Pair<AdCall, BigDecimal>? {
        // Cold queues skip floor trimming so their zero bids survive, though `max` below still
        // lifts each bid to the floor.
        if (!isCold) {
            adjustForExternalFloor(floorPrice)
            ensurePrices()
        }
        // If trimming or bidding empties the queue, it is refilled from the active floors.
        if (prices.isEmpty()) {
            logInternal("next: prices empty, resetting")
            dirty = true
            ensurePrices()
        }
        val proposedPrice = prices[prices.size - 1]

        // Returning here leaves the proposed price in the queue for the next call.
        val adCall = context.randomAdCall ?: return null.also { logInternal("next: no ad call in pool") }
        if (adCall.callType is AdCallType.Fixed) {
            logInternalE("next: Fixed calls not supported, adCallID=${adCall.id}")
            return null
        }

        // Never bid below the external floor
        val bid = max(proposedPrice, floorPrice)
        // A cached price raises the bid further; with proposed 0.5, floor 0.8 and cached 1.0, the
        // bid is 1.0.
        val finalBid = context.highestCachedPrice?.let { max(bid, it.toDouble()) } ?: bid
        // The price is consumed only once an ad call is actually returned.
        prices.removeAt(prices.size - 1)
        calls++
        return adCall to finalBid.toBigDecimal()
    }

    // --- Logging ---

    private fun logInternal(log: String) {
        // Debug-level logging under a fixed tag.
        YoLog.d("HybridDynamicPriceDiscovery", log)
    }

    /**
     * Error-level logging under the same tag.
     */
    private fun logInternalE(log: String) {
        YoLog.e("HybridDynamicPriceDiscovery", log)
    }

    // --- Types ---

    internal enum class HybridMode { EMA, BAYESIAN }

    /**
     * Chooses which floors are queued when `next` finds no active calls.
     */
    enum class ColdModeBehavior {
        DEFAULT,
        ZERO_FIRST,
        SAFE_ZERO,
        EMA_SAFE_ZERO,
        ;

        companion object {
            /**
             * Matches exact names only; null or any other string falls back to DEFAULT, which
             * disables cold mode.
             */
            fun fromBackendValue(value: String?): ColdModeBehavior =
                when (value) {
                    "ZERO_FIRST" -> ZERO_FIRST
                    "SAFE_ZERO" -> SAFE_ZERO
                    "EMA_SAFE_ZERO" -> EMA_SAFE_ZERO
                    else -> DEFAULT
                }
        }
    }

    private companion object {
        const val CONTEXT_VERSION = "1.0.0"
        /**
         * Stored under `modeKey` and compared on restore, so changing it breaks restoring
         * already-persisted Bayesian state.
         */
        const val MODE_BAYESIAN = "bayesian"
        const val MODE_EMA = "ema"
        /**
         * Values at or below this are treated as no demand and excluded from samples and no-fill
         * learning.
         */
        const val NO_DEMAND_FLOOR_EPSILON = 1e-9
    }
}
