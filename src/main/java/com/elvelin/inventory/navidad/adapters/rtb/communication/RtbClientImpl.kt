/*
 * Builds a JSON request body for an RTB call from an adapter payload and a bidder, then passes it
 * to an RtbFetcher and returns the fetcher's response. preLoadData turns an IOException or a
 * missing body into an RtbResponse that carries SDK_INTERNAL_ERROR, so callers get an error
 * response instead of an exception. generateRequestBody merges the bidder-prepared payload with
 * the payload's OpenRTB request, and strips some bidder keys when the request is child-directed.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.adapters.rtb.communication.payloadprovider.RtbBidder
import com.elvelin.inventory.navidad.adapters.rtb.payloads.RtbAdapterPayload
import com.elvelin.inventory.navidad.adapters.rtb.payloads.nonChildSafeBidderKeys
import com.elvelin.inventory.navidad.core.common.RtbRuntimeConfig
import com.elvelin.inventory.navidad.logging.logger
import java.io.IOException

internal class RtbClientImpl(val appServices: AppServices) : RtbClient {
    override fun preLoadData(
            rtbFetcher: RtbFetcher,
            rtbBidder: RtbBidder,
            rtbAdapterPayload: RtbAdapterPayload,
            selectionId: Long?
    ): RtbResponse {
        // Only IOException is caught here; other exceptions from building the body still propagate
        // to the caller.
        val rtbRequestBody =
                try {
                    generateRequestBody(rtbBidder, rtbAdapterPayload, selectionId)
                } catch (exception: IOException) {
                    logger().error("HB call failed.", exception)
                    return RtbResponse(
                            error =
                                    AdRequestError(
                                            AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                                            exception.message
                                    )
                    )
                }
        // A null body means the payload had no OpenRTB request, so no network call is made.
        if (rtbRequestBody == null) {
            logger().error("HB call failed, body for request is null.")
            return RtbResponse(
                    null,
                    AdRequestError(
                            AdAdapterLoadErrors.SDK_INTERNAL_ERROR,
                            "Body for request is null."
                    )
            )
        }
        return rtbFetcher.fetch(rtbRequestBody)
    }

    @Throws(IOException::class)
    private fun generateRequestBody(
            rtbBidder: RtbBidder,
            rtbAdapterPayload: RtbAdapterPayload,
            selectionId: Long?
    ): String? {
        val openRtbRequest = rtbAdapterPayload.openRtbRequest
        if (openRtbRequest == null) {
            return null
        }
        val rtbRequestPayloadBuilder = RtbRequestPayload.Builder()
        // Test mode is set on the builder before the bidder fills it, so the bidder receives a
        // builder that already has the runtime flag.
        rtbRequestPayloadBuilder.isInTestMode(RtbRuntimeConfig.rtbTestMode)
        rtbBidder.prepareRequestPayload(rtbRequestPayloadBuilder, selectionId)

        val mergedRequest =
                RtbRuntimeConfig.rtbRequestMerger.merge(
                        rtbRequestPayloadBuilder.request,
                        openRtbRequest
                )
        // Comparing with true makes a null flag count as not child-directed, so no bidders are
        // removed.
        if (appServices.privacyService.isChildDirected == true) {
            val bidderIds = rtbAdapterPayload.bidders
            // A null bidder map is treated as empty, and takeIf skips both the log and the removal
            // when no keys qualify.
            nonChildSafeBidderKeys(bidderIds ?: emptyMap()).takeIf { it.isNotEmpty() }?.let {
                logger().debug("Excluding non-child-safe bidders from RTB request: $it")
                // The flagged keys are removed from every impression's extension map; impressions
                // without a map are left as they are.
                mergedRequest.impressions?.forEach { impression ->
                    it.forEach { id -> impression.extensionMap?.remove(id) }
                }
            }
        }
        return mergedRequest.asString()
    }
}
