/*
 * Deprecated Java-style alternative to the adapterFilterContext DSL. The private constructor means
 * instances come only from the nested Builder. Its chained setters store nullable values and
 * return the builder itself. build replaces each null with the same defaults the DSL builder uses,
 * so passing null to a setter resets that field to its default instead of failing.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import kotlin.ReplaceWith

// JAVA-STYLE
/**
 * Legacy Java-style
 * use [AdapterFilterContext] DSL builder or a Kotlin data class instead
 *
 */
@Deprecated(
    message = "Legacy Java-style. " +
            "Use the AdapterFilterContext DSL or a Kotlin data class instead.",
    replaceWith = ReplaceWith("adapterFilterContext { /* set properties */ }")
)
class SampleAdapterFilterContext private constructor
    (
    override val loadCount: Int,
    override val maxCap: Int,
    override val providerNetwork: String,
    override val adapterIbaStatus: AdapterIbaStatus,
    override val storageCount: Int,
    override val storageCap: Int,
    override val isStaticIntegration: Boolean,
    override val isIbaAdapter: Boolean,
    override val adUnit: String
) : AdapterFilterContext {


    @Deprecated(
        message = "Legacy Java-style Builder. " +
                "Use the AdapterFilterContext DSL or a Kotlin data class instead.",
        replaceWith = ReplaceWith("adapterFilterContext { /* set properties */ }")
    )
    class Builder {

        /**
         * Every field starts as null, meaning unset, so setters may be called in any order and a
         * later call for the same field overwrites an earlier one.
         */
        private var loadCount: Int? = null
        private var maxCap: Int? = null
        private var providerNetwork: String? = null
        private var adUnit: String? = null
        private var adapterIbaStatus: AdapterIbaStatus? = null
        private var storageCount: Int? = null
        private var storageCap: Int? = null
        private var isStaticIntegration: Boolean? = null
        private var isIbaAdapter: Boolean? = null

        fun loadCount(value: Int?) = apply { loadCount = value }

        fun maxCap(value: Int?) = apply { maxCap = value }

        /**
         * The setter name differs from the property it fills, which is providerNetwork.
         */
        fun networkName(value: String?) = apply { providerNetwork = value }

        fun adUnit(value: String?) = apply { adUnit = value }

        fun adapterIbaStatus(value: AdapterIbaStatus?) = apply { adapterIbaStatus = value }

        fun storageCount(value: Int?) = apply { storageCount = value }

        fun storageCap(value: Int?) = apply { storageCap = value }

        fun isStaticIntegration(value: Boolean?) = apply { isStaticIntegration = value }

        fun isIbaAdapter(value: Boolean?) = apply { isIbaAdapter = value }

        /**
         * For example, Builder().loadCount(3).build() gives loadCount 3, maxCap -1, storageCount
         * 0, storageCap 1, empty network and ad unit, IBA_NOT_SET and both flags false; build can
         * be called repeatedly, each call making a new instance.
         */
        fun build(): SampleAdapterFilterContext {
            return SampleAdapterFilterContext(
                loadCount ?:-1,
                maxCap ?:-1,
                providerNetwork ?:"",
                adapterIbaStatus ?: AdapterIbaStatus.IBA_NOT_SET,
                storageCount ?:0,
                storageCap ?:1,
                isStaticIntegration ?:false,
                isIbaAdapter ?:false,
                adUnit ?:""
            )
        }
    }
}
