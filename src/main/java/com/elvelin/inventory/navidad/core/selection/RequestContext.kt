package com.elvelin.inventory.navidad.core.selection

import com.elvelin.felis.base.logger.client
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.api.core.CreativeApi
import com.elvelin.inventory.navidad.adapters.rtb.communication.RtbContext
import com.elvelin.inventory.navidad.core.common.mapOfNotNull
import com.elvelin.inventory.navidad.core.events.types.AdInfoEventData
import com.elvelin.inventory.navidad.core.selection.context.SelectionContext
import com.elvelin.sirius.api.ValuationMethod
import java.math.BigDecimal
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * The [RequestContext] is more dynamic than the [SelectionContext] and holds the changing state of a single ad
 * request during the ad selection flow.
 *
 * The [RequestContext]'s [extraParams] hold additional parameters of the request, such as its revenue data.
 */
class RequestContext(


    /* A short timestamp identifying the request */
    val requestId: Long = shortTimestamp(),
    /* The selection context which exposes some details on the ad selector and ad selector controller */
    val selectionContext: SelectionContext,
    /* The index of the current request */
    val requestIndex: Int,
    /* The ad unit type of requested ad */
    val adUnit: AdUnits,
    /* Whether the request consumes RTB data */
    val isRtbDataConsumer: Boolean = false,
    /* The RTB contexts which were used for the request */
    val rtbContexts: List<RtbContext>? = null,
    /* Whether a split callback dispatcher is used */
    val useSplitCallbackDispatcher: Boolean = false,
    /* The partner id for the tail mediation chosen for the request */
    var tailMediationPartner: String? = null,
    /* The tail mediation score which wins the request */
    val tailMediationScore: Double? = null,
    /* The tail mediation adjustment factor which wins the request */
    val tailMediationAdjustmentFactor: Double? = null,
    /* The eCPM adjustment factor */
    val adjustmentFactor: Double? = null,
    val blockFloorPrice: Double? = null,
    val adMobWaterfallCeil: Double? = null,
) {

    /**
     * Null when the request does not consume RTB data; otherwise true only if RTB contexts were
     * given.
     */
    val isPreloaded = if (isRtbDataConsumer) rtbContexts != null else null
    /**
     * A score of 0.0 counts as no score.
     */
    val nonZeroTailMediationScore = if (tailMediationScore == null || tailMediationScore == 0.0) null else tailMediationScore
    var storedTimestamp: Long = 0L
    var cacherId: String? = null

    val selectionId: Long get() = selectionContext.selectionId
    /**
     * The most recent context is the last one in the list.
     */
    val rtbContext: RtbContext? get() = rtbContexts?.lastOrNull()
    val adSelectorId: String get() = selectionContext.adSelectorId
    val customParameters: Map<String, Any> get() = selectionContext.selectorControllerContext.customParameters
    /**
     * Built anew on each read. On a key clash the later context wins, and an empty result is null.
     */
    val customTargeting: Map<String, List<String>>? get() = mutableMapOf<String, List<String>>().apply {
        rtbContexts?.forEach {
            putAll(it.customTargeting)
        }
    }.let {
        if (it.isNotEmpty()) it else null
    }

    // Timestamps that were not set yet take the current time on first read
    var adRequestedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var adRetrievedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var adLoadResolvedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var adShowResolvedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var adClickedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    /**
     * Unlike the other timestamps, this one has no lazy getter and reads 0 until it is set.
     */
    var adExpandedTimestamp: Long = 0
    var adEndedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var adRewardedTimestamp: Long = 0L
        get() = field.takeIf { it != 0L } ?: timestamp().also { field = it }
    var tailMediationPricePrecision: String? = null
    var tailMediationRevenue: String? = null
    var tailMediationCreativeId: String? = null
    var rtbCreativeApis: List<CreativeApi>? = null
    var rtbImpressionExtension: Map<String, Any>? = null

    fun onAdResultStored() {
        storedTimestamp = System.currentTimeMillis()
    }

    // helpers for filling the extra params

    fun setExtraParamsFromRtbContext(rtbContext: RtbContext?) {
        // Replaces the whole map and drops any earlier revenue keys. A null context or bid gives
        // an empty map, which publishes no revenue.
        extraParams = (rtbContext?.winningBidAdParameters()?.map { it.key to it.value } ?: emptyList())
            .toMap().toMutableMap()
    }

    fun setRevenueDataFromRtbContext(rtbContext: RtbContext?) {
        // A null context leaves extraParams unchanged, unlike setExtraParamsFromRtbContext.
        if (rtbContext == null) return
        extraParams = buildMap<String, Any> {
            putAll(rtbContext.winningBidAdParameters())
            this["type"] = AdInfoEventData.Type.IMPRESSION_EVENT.systemName
            // Price is divided by 1000 and written with a dot separator so that revenuePrice can
            // parse it back; for example, 2500 gives "2.5000000000".
            this["price"] = String.format(Locale.ENGLISH, "%.10f", rtbContext.price / 1000)
            this["pricePrecision"] = AdInfoEventData.PricePrecision.PRECISE.o7name
            rtbContext.currency?.run {
                // A blank currency is left out, so valuationCurrency reads null.
                if (isNotBlank()) put("priceCurrency", this)
            }
        }
    }

    fun setRevenueData(revenueData: RevenueData) {
        // Pairs on the right override existing keys with the same name. Keys not listed here are
        // kept.
        extraParams = (extraParams ?: emptyMap()) + mapOfNotNull(
            "type" to revenueData.type,
            "price" to revenueData.price,
            "pricePrecision" to revenueData.pricePrecision,
            "revenuePartner" to revenueData.revenuePartner
        )
    }

    /**
     * A missing or blank price gives null. An unparsable price is logged and also gives null.
     */
    val revenuePrice: BigDecimal?
        get() = try {
            (extraParams?.get("price") as String?)?.takeIf(String::isNotBlank)?.let(::BigDecimal)
        } catch (e: Throwable) {
            Timber.client("request-context").e(e, "Could not parse price value")
            null
        }
    val valuationMethod: ValuationMethod? get() = (extraParams?.get("pricePrecision") as String?)?.let { AdInfoEventData.PricePrecision.getFromString(it)?.toApi() }
    val valuationCurrency: String? get() = extraParams?.get("priceCurrency") as String?
    val revenuePartner: String? get() = extraParams?.get("revenuePartner") as String?


    var extraParams: Map<String, Any>? = null
        set(value) {
            field = value
            // Revenue is published only when the map holds a String "type". Setting null, or a map
            // without "type", leaves the last published value in place.
            value?.let { toRevenueData(it) }?.let { _revenue.value = it }
        }

    private val _revenue = MutableStateFlow<RevenueData?>(null)
    val revenue = _revenue.asStateFlow()

    /**
     * A missing or non-String "type" yields null, so nothing is published.
     */
    private fun toRevenueData(map: Map<String, Any>): RevenueData? {
        return RevenueData(
            type = map["type"] as? String ?: return null,
            price = map["price"] as? String,
            pricePrecision = map["pricePrecision"] as? String,
            revenuePartner = map["revenuePartner"] as? String,
        )
    }

    data class RevenueData(
        val type: String,
        val price: String?,
        val pricePrecision: String?,
        val revenuePartner: String?,
    )
}
