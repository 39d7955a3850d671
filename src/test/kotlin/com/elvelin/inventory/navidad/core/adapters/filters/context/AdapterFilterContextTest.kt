/*
 * Checks that the adapterFilterContext DSL and the SampleAdapterFilterContext builder give the
 * same AdapterFilterContext values, both for defaults and for set values. fieldsOf copies any
 * context into the data class so that equals can compare them.
 */
package com.elvelin.inventory.navidad.core.adapters.filters.context

import com.elvelin.inventory.navidad.core.adapters.AdapterIbaStatus
import org.junit.Assert.assertEquals
import org.junit.Test

@Suppress("DEPRECATION")
class AdapterFilterContextTest {

    @Test
    fun bothBuildersGiveTheSameDefaults() {
        // The defaults: load count and max cap −1, empty network and ad unit, IBA not set, storage
        // count 0, storage cap 1 and both flags false.
        val expected = AdapterFilterContextDataClass(-1, -1, "", AdapterIbaStatus.IBA_NOT_SET, 0, 1, false, false, "")

        assertEquals(expected, adapterFilterContext { })
        assertEquals(expected, fieldsOf(SampleAdapterFilterContext.Builder().build()))
    }

    @Test
    fun valuesSetOnABuilderComeOutUnderTheirProperty() {
        val expected = AdapterFilterContextDataClass(2, 5, "network", AdapterIbaStatus.IBA_NOT_SET, 3, 4, true, true, "unit")

        val built = adapterFilterContext {
            loadCount = 2
            maxCap = 5
            // The DSL names differ from the interface properties: providerNetworkName feeds
            // providerNetwork and adUnitId feeds adUnit.
            providerNetworkName = "network"
            storageCount = 3
            storageCap = 4
            isStaticIntegration = true
            isIbaAdapter = true
            adUnitId = "unit"
        }
        val sample = SampleAdapterFilterContext.Builder()
            .loadCount(2).maxCap(5).networkName("network").storageCount(3).storageCap(4)
            .isStaticIntegration(true).isIbaAdapter(true).adUnit("unit")
            .build()

        assertEquals(expected, built)
        assertEquals(expected, fieldsOf(sample))
    }

    @Test
    fun aValueSetToNullOnTheSampleBuilderTakesItsDefault() {
        // Setting a value and then null must restore the default, not keep the earlier value.
        val sample = SampleAdapterFilterContext.Builder()
            .loadCount(7).loadCount(null)
            .networkName("network").networkName(null)
            .storageCap(9).storageCap(null)
            .build()

        // AdapterFilterContextBuilder().build() with nothing set is the reference for the
        // defaults.
        assertEquals(AdapterFilterContextBuilder().build(), fieldsOf(sample))
    }

    private fun fieldsOf(context: AdapterFilterContext) = with(context) {
        AdapterFilterContextDataClass(
            loadCount, maxCap, providerNetwork, adapterIbaStatus, storageCount, storageCap,
            isStaticIntegration, isIbaAdapter, adUnit,
        )
    }
}
