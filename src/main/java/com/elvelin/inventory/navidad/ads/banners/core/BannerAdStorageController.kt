/*
 * Banner-specific ad storage controller, created through a Dagger assisted factory that supplies
 * the ad unit at runtime while the other dependencies come from injection. It wraps each adapter
 * in a banner result and orders results with a comparator built from the connectivity observer.
 * When an ad is dismissed, it emits an "adp-ad-closed" lifecycle telemetry event.
 */
package com.elvelin.inventory.navidad.ads.banners.core

import com.elvelin.felis.core.networking.connectivity.ConnectivityObserver
import com.elvelin.inventory.api.core.AdUnits
import com.elvelin.inventory.navidad.AppServices
import com.elvelin.inventory.navidad.ads.banners.BannerAdAdapter
import com.elvelin.inventory.navidad.core.adapters.AdAdapter
import com.elvelin.inventory.navidad.core.adapters.dispatcher.adapterLifecycleEvent
import com.elvelin.inventory.navidad.core.storage.AdStorageControllerImpl
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import timber.log.Timber

class BannerAdStorageController @AssistedInject constructor( private val appServices: AppServices, connectivityObserver: ConnectivityObserver, @Assisted adUnit: AdUnits ) : AdStorageControllerImpl(adUnit) {

    override val adUnitResultStateComparator = BannerAdUnitResultStateComparator(connectivityObserver)

    /**
     * The cast throws ClassCastException for any adapter that is not a BannerAdAdapter, so only
     * banner adapters may reach this storage.
     */
    override fun createAdUnitResult(
        adAdapter: AdAdapter,
    ) = BannerAdUnitResult(adAdapter as BannerAdAdapter)


    /**
     * Telemetry is emitted only when both the adapter and its request context are non-null;
     * otherwise only the entry and exit logs are written. The adShownTime argument is logged but
     * not used.
     */
    override fun fireDismissedEvent(adAdapter: AdAdapter?, adShownTime: Long) {
        val adProviderId =  adAdapter?.adProviderId
        Timber.d("$adUnit   Storage fireDismissedEvent($adProviderId, adShownTime=$adShownTime) - Entry")

        if(adAdapter !=null){
            val requestContext = adAdapter.requestContext
            if(requestContext!=null){
                // Elapsed time is end minus show-resolved timestamp; for example, 5000 and 2000
                // give 3000.
                appServices.lifecycleTelemetry.emit(adapterLifecycleEvent(name = "adp-ad-closed", adAdapter =  adAdapter, elapsedTime =  requestContext.adEndedTimestamp - requestContext.adShowResolvedTimestamp))
        }
    }

        Timber.d("$adUnit   Storage fireDismissedEvent() - Exit")
    }

    /**
     * Dagger generates the implementation, so callers pass only the ad unit.
     */
    @AssistedFactory
    interface Factory {
        fun create(adUnit: AdUnits):BannerAdStorageController
    }
}
