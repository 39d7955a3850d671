package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

/**
 * What ad adapter filters read about an adapter and its storage.
 */
interface AdapterFilterContext {
    val loadCount: Int
    val maxCap: Int
    val providerNetwork: String
    val adapterIbaStatus: AdapterIbaStatus
    val storageCount: Int
    val storageCap: Int
    val isStaticIntegration: Boolean
    val isIbaAdapter: Boolean
    val adUnit: String
}
