/*
 * Mutable holder for the state of one RTB auction result: the winning bid's identifiers, price,
 * creative, timing and tracking data. Callers fill the fields directly and read them back later;
 * the helpers merge targeting maps, check renderer eligibility and test bid expiry against the
 * wall clock.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbBidderPayload
import com.elvelin.inventory.navidad.core.common.mapOfNotNull

internal class RtbContext {

    var revenuePartner: String? = null
    var creativeId: String? = null
    var campaignId: String? = null
    var error: AdRequestError? = null
    var seatBid: RtbResponseBody.SeatBid? = null
    var bidder: RtbBidderPayload? = null
    var price: Double = 0.0
    var ecPrice: Double? = null
    var currency: String? = null
    var creative: String? = null
    var rendererId: String? = null
    var isOmRequired: Boolean = false

    /**
     * Holds targeting values as lists of strings; both add methods write into this same map.
     */
    var customTargeting: MutableMap<String, List<String>> = mutableMapOf()
    var eventTrackingUrls: List<String>? = null
    var eventData: Map<String, String> = emptyMap()
    /**
     * This map is declared val, so it is only ever changed through setThirdPartyAdResponse or
     * direct mutation, never replaced.
     */
    val thirdPartyAdResponse: MutableMap<String, Any> = mutableMapOf()
    var impressionLinks: List<String>? = null
    /**
     * Zero means no expiry, because bidExpired only checks values above zero.
     */
    var bidExpiryMillis: Long = 0
    var dataValidTimestampMillis: Long = 0
    var selectorId: String? = null
    var cacheId: String? = null
    var requestId: String? = null
    var bidId: String? = null
    var auctionData: String? = null
    var publisherName: String? = null
    var userAgent: String? = null
    var appVersionName: String? = null

    var rtbAdAdapterId: String? = null

    companion object {
        const val EVENT_DATA_WINNING_BID = "winningBid"
        const val EVENT_DATA_AUCTION_ID = "auctionId"
        const val EVENT_DATA_REVENUE_PARTNER = "revenuePartner"
        const val EVENT_DATA_AD_PROVIDER = "adProvider"
    }

    fun addCustomTargeting(targeting: Map<String, Any?>?) {
        if (targeting == null) {
            return
        }
        // Every value must be a non-null String, since the cast throws otherwise; each value is
        // wrapped in a one-element list and replaces any entry with the same key.
        targeting.forEach { (key: String, value: Any?) -> customTargeting[key] = listOf(value as String) }
    }

    fun addCustomTargetingList(targeting: Map<String, List<String>>?) {
        // putAll overwrites existing keys, so a later call wins for any key that both maps share.
        targeting?.let { customTargeting.putAll(it) }
    }

    fun isWinningRenderer(adapterId: String): Boolean {
        // Returns false when there is no bidder or the bidder has no renderer list.
        return bidder?.rendererIds?.contains(adapterId) ?: false
    }

    fun winningBidAdParameters(): Map<String, String> {
        return mapOfNotNull(
                "creativeId" to creativeId,
                "campaignId" to campaignId,
                "revenuePartner" to revenuePartner
        )
    }

    fun bidExpired(): Boolean {
        // For example, with bidExpiryMillis 1000 and a current time of 2000 the bid has expired;
        // with 0 it never expires.
        return bidExpiryMillis > 0L && bidExpiryMillis <= System.currentTimeMillis()
    }

    fun setThirdPartyAdResponse(key: String, value: Any) {
        thirdPartyAdResponse[key] = value
    }
}
