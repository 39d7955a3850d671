/*
 * DSL builder for an AdapterFilterContext. adapterFilterContext makes a builder with default
 * values and runs the caller's block on it to overwrite any properties. build then copies the
 * current values into an immutable AdapterFilterContextDataClass.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

class AdapterFilterContextBuilder {
    var loadCount: Int

    var maxCap: Int

    var providerNetworkName: String

    var adapterIbaStatus: AdapterIbaStatus

    var storageCount: Int

    var storageCap: Int

    var isStaticIntegration: Boolean

    var isIbaAdapter: Boolean

    var adUnitId: String

    /**
     * Defaults for unset values are -1 for load count and cap, empty strings, IBA_NOT_SET, storage
     * count 0 with cap 1, and both flags false, the same fallbacks the legacy Builder uses.
     */
    init {
        loadCount = -1
        maxCap = -1
        providerNetworkName = ""
        adapterIbaStatus = AdapterIbaStatus.IBA_NOT_SET
        storageCount = 0
        storageCap = 1
        isStaticIntegration = false
        isIbaAdapter = false
        adUnitId = ""
    }

    fun build(): AdapterFilterContext {
        // Arguments are positional, so their order must follow the data class constructor;
        // providerNetworkName fills providerNetwork and adUnitId fills adUnit.
        return AdapterFilterContextDataClass(
            loadCount,
            maxCap,
            providerNetworkName,
            adapterIbaStatus,
            storageCount,
            storageCap,
            isStaticIntegration,
            isIbaAdapter,
            adUnitId
        )
    }
}

fun adapterFilterContext(block: AdapterFilterContextBuilder.() -> Unit): AdapterFilterContext {
    return AdapterFilterContextBuilder().apply(block).build()
}
