/*
 * Holds the app's service dependencies as one object, each supplied through the constructor. It
 * also works out how wide a banner can be on the current screen from a live activity, and builds a
 * short summary of which implementation classes were wired in.
 */
package com.elvelin.inventory.navidad

import android.app.Activity
import android.content.res.Resources

import com.elvelin.felis.ui.obstructions.FelisDisplayObstructions
import com.elvelin.inventory.navidad.a11.config.A11ConfigService
import com.elvelin.inventory.navidad.a11.dev.A11DevelopmentModeService
import com.elvelin.inventory.navidad.a11.pps.A11PublisherProvidedSignalsContext
import com.elvelin.inventory.navidad.a11.privacy.A11PrivacyService
import com.elvelin.inventory.navidad.a11.telemetry.lifecycle.LifecycleTelemetryService
import com.elvelin.inventory.navidad.core.common.getSafeArea
import com.elvelin.inventory.navidad.core.common.TaskExecutorService
import com.elvelin.inventory.navidad.o7.services.AdProviderService
import com.elvelin.inventory.navidad.o7.services.AppContextService
import com.elvelin.inventory.navidad.o7.services.LegislationService
import com.elvelin.inventory.navidad.o7.services.PersistenceService

class AppServices(
    val configService: A11ConfigService,
    val developmentModeService: A11DevelopmentModeService,
    val privacyService: A11PrivacyService,
    val persistenceService: PersistenceService,

    @Deprecated("Replace with .privacyService")
    val legislationService: LegislationService,
    val adProviderService: AdProviderService,
    val appContextService: AppContextService,
    val taskExecutorService: TaskExecutorService,
    val publisherProvidedSignalsContext: A11PublisherProvidedSignalsContext,
    val lifecycleTelemetry: LifecycleTelemetryService,
) {

    /** The context MUST be derived from a live instance of Activity. */
    fun getAvailableBannerWidth(
        activity: Activity
    ): Int {
        // Asks the display obstruction helper for the safe area that matches the activity's
        // current orientation, so a rotated device is measured against its present layout.
        val obstructions =
            FelisDisplayObstructions.getInstance(activity)
                .getSafeArea(activity.resources.configuration.orientation)

        // The width comes from the system-wide display metrics rather than the activity's own,
        // minus the obstructed width; for example, a 1080 px wide screen with 80 px of
        // obstructions yields 1000. No lower bound is applied.
        return Resources.getSystem().displayMetrics.widthPixels - obstructions.obstructionsWidth
    }

    override fun toString(): String {
        // Only the simple class names are printed, so the summary shows which implementations are
        // wired without calling into them; the development mode, app context and task executor
        // services are left out.
        return buildString {
            append("AppService [")
            append("A11ConfigService - ${configService.javaClass.simpleName}, ")
            append("A11PrivacyService - ${privacyService.javaClass.simpleName}, ")
            append("PublisherProvidedSignalsContext - ${publisherProvidedSignalsContext.javaClass.simpleName}, ")
            append("PersistenceService - ${persistenceService.javaClass.simpleName}, ")
            append("LegislationService - ${legislationService.javaClass.simpleName}, ")
            append("AdProviderService - ${adProviderService.javaClass.simpleName}, ")
            append("LifecycleTelemetryService - ${lifecycleTelemetry.javaClass.simpleName}")
            append("]")
        }
    }
}
