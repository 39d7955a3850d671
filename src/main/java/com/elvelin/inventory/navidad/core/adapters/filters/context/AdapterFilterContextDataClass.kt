/*
 * Immutable implementation of AdapterFilterContext holding one constructor property per interface
 * property; being internal, other modules obtain it only through the DSL builder.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus

internal data class AdapterFilterContextDataClass(
    override val loadCount: Int,
    override val maxCap: Int,
    override val providerNetwork: String,
    override val adapterIbaStatus: AdapterIbaStatus,
    override val storageCount: Int,
    override val storageCap: Int,
    override val isStaticIntegration: Boolean,
    override val isIbaAdapter: Boolean,
    override val adUnit: String
) : AdapterFilterContext
