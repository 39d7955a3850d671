/*
 * Carries out the HTTP traffic for RTB over a shared OkHttp client. fetch posts a JSON body to the
 * server URL fixed at construction. It blocks the calling thread and maps the status code to an
 * RtbResponse that holds either parsed data or an error. fetchCreative and callImpressions instead
 * run GET requests as tasks on a given TaskExecutorService with a 15-second timeout, and their
 * results go to callbacks. Impression requests take renderer, auction data and user agent from the
 * RtbContext passed in, so those fields must be set before callImpressions runs.
 */
package com.elvelin.inventory.navidad.adapters.rtb.communication

import android.net.Uri
import com.elvelin.inventory.api.adapter.errors.AdAdapterLoadErrors
import com.elvelin.inventory.api.adapter.errors.AdRequestError
import com.elvelin.inventory.navidad.adapters.rtb.communication.dto.RtbResponseBody
import com.elvelin.inventory.navidad.core.common.TaskExecutorCallback
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.core.common.TaskExecutorServiceContext
import com.elvelin.inventory.navidad.core.json.Json
import com.elvelin.inventory.navidad.di.global.NavidadRuntime
import com.elvelin.inventory.navidad.logging.logger
import com.elvelin.inventory.networking.Http
import com.elvelin.inventory.networking.UserAgent
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

internal class RtbFetcher(private val serverUrl: String?) {
    //
    // Public APIs
    //
    fun fetch(jsonBody: String): RtbResponse {
        // A null or empty URL gives an OTHER error without any network access.
        if (serverUrl.isNullOrEmpty()) {
            return RtbResponse(
                    error =
                            AdRequestError(
                                    AdAdapterLoadErrors.OTHER,
                                    "Fetch cannot be invoked since URL is null"
                            )
            )
        }
        // Accept and Content-Type both use this same JSON media type.
        val mediaType = MEDIA_TYPE.toMediaTypeOrNull()
        val body = jsonBody.toRequestBody(mediaType)
        logger().debug("[RTB] Calling url $serverUrl")
        val request =
                Request.Builder()
                        .url(serverUrl)
                        .post(body)
                        .addHeader(
                                HEADER_USER_AGENT,
                                UserAgent.getUserAgent(NavidadRuntime.applicationContext)
                        )
                        .addHeader(HEADER_ACCEPT, MEDIA_TYPE)
                        .addHeader(HEADER_CONTENT_TYPE, MEDIA_TYPE)
                        .build()
        // runCatching catches exceptions from the synchronous execute call and from the mapping
        // below; every such failure becomes the generic OTHER error in getOrDefault.
        return runCatching { Http.getClient().newCall(request).execute() }
                .map { response ->
                    when (response.code) {
                        // 204 means the bidder had no bid, so it is reported as NO_FILL with the
                        // status code passed as a string.
                        204 ->
                                RtbResponse(
                                        error =
                                                AdRequestError(
                                                        AdAdapterLoadErrors.NO_FILL,
                                                        "Http response code: ${response.code} - no content.",
                                                        response.code.toString(),
                                                        null
                                                )
                                )
                        200 -> {
                            logger().debug("[RTB] Response OK.")
                            // A parse failure is turned into its own OTHER error here. The
                            // response is still released, because the outer also closes it after
                            // every branch.
                            runCatching {
                                        // A missing body becomes an empty string before it is
                                        // handed to the parser.
                                        val responseBody = response.body?.string() ?: ""
                                        val rtbResponseBody =
                                                Json.parser.fromJson(
                                                        RtbResponseBody::class.java,
                                                        responseBody
                                                )
                                        response.close()
                                        RtbResponse(data = rtbResponseBody)
                                    }
                                    .getOrDefault(
                                            RtbResponse(
                                                    error =
                                                            AdRequestError(
                                                                    AdAdapterLoadErrors.OTHER,
                                                                    "Http returned correct response, but JSON parsing failed."
                                                            )
                                            )
                                    )
                        }
                        else -> {
                            // Every other code, including other 2xx codes such as 201, ends up
                            // here; for example, a 500 gives the message "Http call ended with
                            // code 500".
                            logger()
                                    .debug(
                                            "[RTB] Http call to $serverUrl ended with code ${response.code}."
                                    )
                            RtbResponse(
                                    error =
                                            AdRequestError(
                                                    AdAdapterLoadErrors.OTHER,
                                                    "Http call ended with code ${response.code}",
                                                    null,
                                                    null
                                            )
                            )
                        }
                    }.also { response.close() }
                }
                .getOrDefault(
                        RtbResponse(
                                error =
                                        AdRequestError(
                                                AdAdapterLoadErrors.OTHER,
                                                "Endpoints did not return 2xx response.",
                                                null,
                                                null
                                        )
                        )
                )
    }

    /**
     * The creative is downloaded on the executor, and the result goes through
     * FetchCreativeCallback, which wraps the caller's callback; no executor context is attached.
     */
    fun fetchCreative(
            url: String,
            creativeFetchCallback: CreativeFetchCallback,
            taskExecutorService: TaskExecutorService
    ) {
        taskExecutorService.executeTask(
                task = {
                    val request = Request.Builder().url(url).build()
                    Http.getClient().newCall(request).execute().use {
                        // The body text is returned only for a successful response with a body;
                        // otherwise the task returns null, and use closes the response in both
                        // cases.
                        if (it.isSuccessful && it.body != null) it.body?.string() else null
                    }
                },
                callback = FetchCreativeCallback(creativeFetchCallback),
                timeout = HTML_FETCH_TIMEOUT_MILLIS,
                context = null
        )
    }

    /**
     * Each link is started as its own task, and the same callback instance is given to every task;
     * an empty list starts nothing.
     */
    fun callImpressions(
            impressionLinks: List<String>,
            rtbContext: RtbContext,
            taskExecutorCallback: TaskExecutorCallback<Response>,
            taskExecutorService: TaskExecutorService
    ) {
        impressionLinks.forEach {
            logger().debug("Impression call started for imp link: $it")
            callImpression(it, rtbContext, taskExecutorCallback, taskExecutorService)
        }
    }

    private fun callImpression(
            impressionLink: String,
            rtbContext: RtbContext,
            callback: TaskExecutorCallback<Response>,
            taskExecutor: TaskExecutorService
    ) {
        // The context tags each task with its link under key_url, so a callback shared by several
        // impressions gets the link that belongs to each task.
        val context = TaskExecutorServiceContext(hashMapOf("key_url" to impressionLink))
        taskExecutor.executeTask(
                task = {
                    val urlBuilder = Uri.parse(impressionLink).buildUpon()
                    rtbContext.rendererId?.let {
                        // Empty values are skipped. For example, a link whose query is a=1, with
                        // rendererId r7, is requested with a=1&rI=r7.
                        if (it.isNotEmpty()) urlBuilder.appendQueryParameter(QUERY_PARAM_RENDERER_ID, it)
                    }
                    rtbContext.auctionData?.let {
                        if (it.isNotEmpty()) urlBuilder.appendQueryParameter(QUERY_AUCTION_DATA, it)
                    }
                    val request =
                            Request.Builder()
                                    .url(urlBuilder.build().toString())
                                    .apply { rtbContext.userAgent?.let { addHeader(HEADER_USER_AGENT, it) } }
                                    .build()
                    Http.getClient().newCall(request).execute()
                },
                callback = callback,
                context = context,
                timeout = HTML_FETCH_TIMEOUT_MILLIS
        )
    }

    companion object {
        private const val MEDIA_TYPE = "application/json"
        private const val HEADER_CONTENT_TYPE = "Content-Type"
        private const val HEADER_ACCEPT = "Accept"
        private const val HEADER_USER_AGENT = "User-Agent"

        /**
         * This 15000 ms (15 s) limit applies only to the creative and impression tasks, not to
         * fetch.
         */
        private const val HTML_FETCH_TIMEOUT_MILLIS: Long = 15000
        private const val QUERY_PARAM_RENDERER_ID = "rI"
        private const val QUERY_AUCTION_DATA = "aD"
    }
}
