/*
 * Computes display obstruction areas for an activity from the platform cutout API, returning null
 * whenever that path is unavailable or reports nothing. getObstructionAreas first checks API
 * support and a model exclusion. It then uses the mutable windowInsets field, which callers must
 * set beforehand, together with the content view's screen position to decide whether any cutout
 * matters. Finally it reads the cutout bounding rectangles from the decor view, scales them by the
 * application UI scale when needed, clamps them to the full display size and converts them into
 * obstruction areas.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.DisplayCutout
import android.view.View
import android.view.WindowInsets
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.di.UiScope
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.obstructions.util.applyScale
import com.elvelin.felis.ui.obstructions.util.fitToDisplaySize
import com.elvelin.felis.ui.obstructions.util.getCutoutInsets
import com.elvelin.felis.ui.obstructions.util.isDisplayCutoutDownscaled
import com.elvelin.felis.ui.obstructions.util.isNativeObstructionsApiSupported
import com.elvelin.felis.ui.obstructions.util.toDisplayObstructionAreas
import com.elvelin.felis.ui.orientation.Orientation
import javax.inject.Inject

@UiScope
class AndroidApiObstructionsProvider @Inject constructor(
    private val environmentInfo: EnvironmentInfo
) : ObstructionProvider {

    /**
     * Read only by isDisplayCutoutObscuringApplication. While it stays null, that check returns
     * true, so the early exit for non-obscuring cutouts never fires.
     */
    var windowInsets: WindowInsets? = null

    override suspend fun getObstructionAreas(
        activity: Activity,
        orientation: Orientation
    ): List<ObstructionArea>? {
        // the native API is not used for these OnePlus models
        if (isNativeObstructionsApiSupported() &&
            !environmentInfo.deviceInfo.model.equals(
                "ONEPLUS A6003",
                true
            ) && !environmentInfo.deviceInfo.model.equals("ONEPLUS A6013", true)
        ) {
            // The decor view is the source for both the content view location check and the cutout
            // lookup below.
            val rootView = activity.window.decorView

            // no obstructions if the cutout does not obscure the application and the
            // content view starts at the screen origin
            if (!isDisplayCutoutObscuringApplication()
                && isViewLocationOnScreenAtZero(rootView.findViewById(android.R.id.content))
            ) return null

            // Null here covers both a missing cutout and an empty rectangle list, and
            // getCutoutBoundingRects logs each case separately.
            val cutoutBoundingRects = getCutoutBoundingRects(rootView) ?: return null

            logger().info(LOG_MARKER, "Display obstructions are retrieved from Android SDK")

            // the application scale is applied only if the reported cutout is not already downscaled
            val fullDisplaySize = getDisplayCompat(activity).getFullDisplaySize()
            val applicationUiScale =
                environmentInfo.deviceInfo.getApplicationUiScale(activity)
            // isDisplayCutoutDownscaled is evaluated only when the scale differs from 1. With a
            // scale of exactly 1 the else branch runs and the rectangles are left unscaled.
            if (applicationUiScale != 1f && !isDisplayCutoutDownscaled(
                    rootView,
                    cutoutBoundingRects,
                    fullDisplaySize,
                    applicationUiScale
                )
            ) {
                logger().debug(
                    LOG_MARKER,
                    "Display cutout is not downscaled, apply application scale (appScale: '$applicationUiScale')"
                )
                cutoutBoundingRects.applyScale(applicationUiScale)
            } else {
                logger().debug(
                    LOG_MARKER,
                    "Display cutout is already downscaled (appScale: '$applicationUiScale')"
                )
            }

            // display obstructions are fit into the full display size
            cutoutBoundingRects.fitToDisplaySize(fullDisplaySize)

            return cutoutBoundingRects.toDisplayObstructionAreas()
        }

        return null
    }

    /**
     * Returns false only if the window insets report cutout insets of at
     * most one pixel on every side; otherwise the [DisplayCutout] is
     * treated as obscuring the application.
     **/
    internal fun isDisplayCutoutObscuringApplication(): Boolean {
        // Without stored insets, or when getCutoutInsets yields null, control reaches the final
        // return true.
        windowInsets?.let {
            val cutoutInsets = it.getCutoutInsets()
            cutoutInsets?.let { insets ->
                if (insets.left <= 1 && insets.top <= 1 && insets.right <= 1 && insets.bottom <= 1) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * Sums the x and y screen coordinates, so the result is true for a content view at (0, 0).
     * getLocationOnScreen fills the array in place.
     */
    private fun isViewLocationOnScreenAtZero(rootView: View): Boolean {
        val location = intArrayOf(0, 0)
        rootView.getLocationOnScreen(location)
        return location[0] + location[1] == 0
    }

    private fun getCutoutBoundingRects(rootView: View): List<Rect>? {
        getDisplayCutout(rootView)?.let { displayCutout ->
            if (displayCutout.boundingRects.isEmpty())
                logger().debug(
                    LOG_MARKER,
                    "Device reports empty list of display cutout bounding rectangles"
                )
            else {
                return displayCutout.boundingRects
            }
        } ?: logger().debug(LOG_MARKER, "Device does not have display cutouts")

        return null
    }

    /**
     * From Android Q the cutout is read from the view's display. Below that it comes from the root
     * window insets, which are null when the view is not attached, so the result is then null.
     */
    private fun getDisplayCutout(rootView: View): DisplayCutout? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return rootView.display.cutout
        }

        return rootView.rootWindowInsets?.displayCutout
    }

}
