/*
 * Defines how inventory configuration is loaded: fetched by a suspending call with an optional
 * variant and retry policy, or parsed from a static JSON string, both returning a result type.
 */
package com.elvelin.inventory.navidad.a11.config.network

import com.elvelin.inventory.api.errors.SiriusError
import com.elvelin.inventory.api.errors.SiriusResult
import com.elvelin.inventory.navidad.a11.annotation.DebugToolsApi
import com.elvelin.inventory.navidad.o7.config.InventoryConfig

import kotlinx.coroutines.flow.SharedFlow

interface A11ConfigFetcher {

    data class FetchPolicy(
        val immediateRetryDelayMs: Long = 100L,
    )

    suspend fun fetchConfig(
        policy: FetchPolicy = FetchPolicy(),
        variant: String? = null,
    ): SiriusResult<InventoryConfig>

    fun parseStaticConfig(json: String): SiriusResult<InventoryConfig>

    @DebugToolsApi
    val events: SharedFlow<Event>

    /**
     * Outcomes of fetches are published on events; a failure carries its error.
     */
    sealed interface Event {
        data object OnFetchSuccess : Event

        data class OnFetchFailure(
            val error: SiriusError
        ) : Event
    }

}
