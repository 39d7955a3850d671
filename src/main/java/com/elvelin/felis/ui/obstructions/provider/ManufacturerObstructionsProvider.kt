/*
 * Derives a single display obstruction area from vendor-specific system hooks, chosen by the
 * device manufacturer string. getObstructionAreas dispatches to one detector per vendor. Each
 * detector first probes, through reflection, system properties or a package manager feature,
 * whether the device reports a notch. It then obtains a notch width and height in pixels from a
 * vendor call, resources, fixed values or a parsed property. All detectors funnel into
 * calculateObstructionArea, which centres a notch of that size on the edge implied by the
 * orientation; any failure or zero dimension ends in null, which is passed through instead of
 * being wrapped in a list.
 */
package com.elvelin.felis.ui.obstructions.provider

import android.app.Activity
import android.os.Build
import android.util.DisplayMetrics
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.config.domain.ObstructionArea
import com.elvelin.felis.core.info.EnvironmentInfo
import com.elvelin.felis.core.util.getDisplayCompat
import com.elvelin.felis.core.util.getFullDisplaySize
import com.elvelin.felis.ui.obstructions.LOG_MARKER
import com.elvelin.felis.ui.obstructions.ObstructionProvider
import com.elvelin.felis.ui.orientation.Orientation
import java.lang.reflect.Method
import javax.inject.Inject
import kotlin.math.roundToInt

/**
 * OEM specific APIs used to retrieve obstructions of the oem's Android
 * flavor.
 */
class ManufacturerObstructionsProvider @Inject constructor(
    private val environmentInfo: EnvironmentInfo
) : ObstructionProvider {
    /**
     * Manufacturer matching is exact and case-sensitive against the listed strings, with two
     * strings sharing one detector. An unmatched manufacturer yields null without logging, and a
     * found area becomes a one-element list.
     */
    override suspend fun getObstructionAreas(
        activity: Activity,
        orientation: Orientation
    ): List<ObstructionArea>? = when (environmentInfo.deviceInfo.manufacturer) {
        "Xiaomi" -> getXiaomiDisplayObstruction(activity, orientation)
        "HUAWEI" -> getHuaweiDisplayObstruction(orientation, activity)
        "HONOR" -> getHuaweiDisplayObstruction(orientation, activity)
        "OPPO" -> getOppoDisplayObstruction(activity, orientation)
        "vivo" -> getVivoDisplayObstruction(activity, orientation)
        "smartisan" -> getSmartisanDisplayObstruction(activity, orientation)
        else -> null
    }?.let {
        logger().info(LOG_MARKER, "Display obstructions are retrieved from custom manufacturer API")
        listOf(it)
    }

    /**
     * @return Returns true if the Android device contains an display
     *  obstruction.
     */
    private fun hasHuaweiDisplayObstruction(activity: Activity): Boolean = try {
        val notchSizeUtil =
            activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
        // The static method is invoked with the class object as receiver. A missing class or
        // method throws, which the catch below logs as an error and treats as no notch.
        notchSizeUtil.getMethod("hasNotchInScreen").invoke(notchSizeUtil) as Boolean
    } catch (e: Throwable) {
        logger().error(LOG_MARKER, "Error while retrieving Huawei display obstructions", e)
        false
    }

    /**
     * @return Returns the [ObstructionArea] if a huawei device contains one.
     */
    private fun getHuaweiDisplayObstruction(
        orientation: Orientation,
        activity: Activity
    ): ObstructionArea? {
        if (!hasHuaweiDisplayObstruction(activity)) return null

        return try {
            val notchSizeUtil =
                activity.classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            // Index 0 of the returned array is used as the width and index 1 as the height. An
            // array shorter than two elements throws, and the catch turns that into null.
            val notchSize = notchSizeUtil.getMethod("getNotchSize").invoke(notchSizeUtil) as IntArray
            calculateObstructionArea(
                activity,
                orientation,
                notchHeight = notchSize[1],
                notchWidth = notchSize[0]
            )
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * @return Returns true if the Android device contains an display
     *  obstruction.
     */
    private fun hasVivoDisplayObstruction(activity: Activity): Boolean = try {
        val bbk = activity.applicationContext.classLoader.loadClass("android.util.FtFeature")
        // The notch check passes if either of the two queried feature flags is supported. Any
        // reflection failure counts as no notch.
        val method = bbk.getMethod("isFeatureSupport", Int::class.java)
        (method.invoke(bbk, 0x00000008) as Boolean ||
                method.invoke(bbk, 0x00000020) as Boolean)
    } catch (_: Throwable) {
        false
    }

    /**
     * @return Returns the [ObstructionArea] if a vivo device contains one.
     */
    private fun getVivoDisplayObstruction(
        activity: Activity,
        orientation: Orientation
    ): ObstructionArea? {
        if (!hasVivoDisplayObstruction(activity)) return null

        val displayMetrics = activity.resources.displayMetrics
        // The notch size is fixed at 27 by 100 dp; at density 3.0 that gives 81 px high and 300 px
        // wide.
        val notchHeight = displayMetrics.convertDpToPx(27f)
        val notchWidth = displayMetrics.convertDpToPx(100f)
        return calculateObstructionArea(activity, orientation, notchHeight, notchWidth)
    }

    /**
     * Rounds to the nearest pixel, so 27 dp at density 2.625 gives 70.875, stored as 71.
     */
    private fun DisplayMetrics.convertDpToPx(dp: Float): Int =
        (dp * density).roundToInt()

    /**
     * @return Returns true if the Android device contains an display
     *  obstruction.
     */
    private fun hasOppoDisplayObstruction(activity: Activity): Boolean =
        activity.applicationContext.packageManager
            .hasSystemFeature("com.oppo.feature.screen.heteromorphism")

    /**
     * @return Returns the [ObstructionArea] if a oppo device contains one.
     */
    private fun getOppoDisplayObstruction(
        activity: Activity,
        orientation: Orientation
    ): ObstructionArea? {
        if (!hasOppoDisplayObstruction(activity)) return null

        return try {
            val ps = Class.forName("android.os.SystemProperties")
            val method: Method = ps.getMethod("get", String::class.java)
            // The parsing below needs this property value to hold exactly four integers separated
            // by commas or colons.
            val notch = method.invoke(ps.newInstance(), "ro.oppo.screen.heteromorphism") as String
            val bound = IntArray(4)
            var index = 0
            // Splitting on commas and colons and skipping empty pieces, a value like 100,0:980,80
            // fills bound with 100, 0, 980 and 80. More than four numbers, or a non-numeric piece,
            // throws and the catch returns null.
            for (ns in notch.split(Regex("[," + ":" + "]"))) {
                if (!ns.equals("", true)) {
                    bound[index] = ns.toInt()
                    index++
                }
            }

            // With that example the notch is 880 wide (980 - 100) and 80 high (80 - 0). Fewer than
            // four numbers leave zeros in bound.
            val notchHeight: Int = (bound[3] - bound[1])
            val notchWidth: Int = (bound[2] - bound[0])
            calculateObstructionArea(activity, orientation, notchHeight, notchWidth)
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * @return Returns true if the Android device contains an display
     *  obstruction.
     */
    private fun hasXiaomiDisplayObstruction(): Boolean = try {
        val method: Method =
            Class.forName("android.os.SystemProperties").getDeclaredMethod(
                "getInt",
                String::class.java,
                Int::class.javaPrimitiveType
            )
        // getDeclaredMethod can return a non-public method, so access is enabled before invoking
        // it statically with a default of 0. Only a property value of exactly 1 counts as a notch.
        method.isAccessible = true
        (method.invoke(null, "ro.miui.notch", 0) as Int) == 1
    } catch (_: Throwable) {
        false
    }

    /**
     * @return Returns the [ObstructionArea] if a xiaomi device contains one.
     */
    private fun getXiaomiDisplayObstruction(
        activity: Activity,
        orientation: Orientation
    ): ObstructionArea? {
        if (!hasXiaomiDisplayObstruction()) return null

        return try {
            var notchHeight = 0
            var notchWidth = 0

            val notchHeightRes = activity.resources.getIdentifier("notch_height", "dimen", "android")
            val notchWidthRes = activity.resources.getIdentifier("notch_width", "dimen", "android")
            // getIdentifier returns 0 when a resource is missing, so the resource route is used
            // only if both dimensions exist.
            if (notchHeightRes > 0 && notchWidthRes > 0) {
                notchHeight =
                    activity.resources.getDimensionPixelSize(notchHeightRes)
                notchWidth =
                    activity.resources.getDimensionPixelSize(notchWidthRes)
            } else {
                // These fallback pixel sizes are keyed by exact model name. Any model not listed
                // keeps both values at 0, and calculateObstructionArea then returns null.
                when (Build.MODEL) {
                    "Redmi 6 Pro" -> {
                        notchHeight = 89
                        notchWidth = 352
                    }
                    "Mi 8" -> {
                        notchHeight = 89
                        notchWidth = 560
                    }
                    "MI 8 UD" -> {
                        notchHeight = 89
                        notchWidth = 560
                    }
                    "MI 8 Explorer Edition" -> {
                        notchHeight = 89
                        notchWidth = 560
                    }
                    "MI 8 SE" -> {
                        notchHeight = 85
                        notchWidth = 540
                    }
                    "POCO F1" -> {
                        notchHeight = 86
                        notchWidth = 588
                    }
                    "MI8Lite" -> {
                        notchHeight = 82
                        notchWidth = 296
                    }
                }
            }

            calculateObstructionArea(activity, orientation, notchHeight, notchWidth)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * @return Returns true if the Android device contains an display
     *  obstruction.
     */
    private fun hasSmartisanDisplayObstruction(activity: Activity): Boolean = try {
        val smtClass =
            activity.applicationContext.classLoader.loadClass("smartisanos.api.DisplayUtilsSmt")
        val method = smtClass.getMethod("isFeatureSupport", Int::class.java)
        method.invoke(smtClass, 1) as Boolean
    } catch (_: Throwable) {
        false
    }

    /**
     * @return Returns the [ObstructionArea] if a smartisan device contains one.
     */
    private fun getSmartisanDisplayObstruction(
        activity: Activity,
        orientation: Orientation
    ): ObstructionArea? {
        return if (hasSmartisanDisplayObstruction(activity)) {
            // Fixed pixel size, passed as 82 high and 104 wide.
            calculateObstructionArea(activity, orientation, 82, 104)
        } else {
            null
        }
    }

    /**
     * Turns a notch size into an area on the full display size. The notch is centred along the top
     * edge in PORTRAIT, the bottom edge in REVERSE_PORTRAIT, the right edge in LANDSCAPE (with
     * width and height swapped) and the left edge in REVERSE_LANDSCAPE. For a 1080-wide portrait
     * display and a 560 by 89 notch, the arguments are (260, 0, 820, 89). In LANDSCAPE on a 2248
     * by 1080 display, the same notch gives (2159, 260, 2248, 820). Integer division truncates odd
     * differences.
     */
    private fun calculateObstructionArea(
        activity: Activity,
        orientation: Orientation,
        notchHeight: Int,
        notchWidth: Int
    ): ObstructionArea? {
        // A zero dimension marks an unknown size, so no area is produced rather than an empty one.
        if (notchHeight == 0 || notchWidth == 0) {
            return null
        }

        val fullDisplaySize = getDisplayCompat(activity).getFullDisplaySize()
        return when (orientation) {
            Orientation.PORTRAIT -> ObstructionArea(
                (fullDisplaySize.width - notchWidth) / 2,
                0,
                (fullDisplaySize.width + notchWidth) / 2,
                notchHeight,
                false
            )
            Orientation.REVERSE_PORTRAIT -> ObstructionArea(
                (fullDisplaySize.width - notchWidth) / 2,
                fullDisplaySize.height - notchHeight,
                (fullDisplaySize.width + notchWidth) / 2,
                fullDisplaySize.height,
                false
            )
            Orientation.LANDSCAPE -> ObstructionArea(
                fullDisplaySize.width - notchHeight,
                (fullDisplaySize.height - notchWidth) / 2,
                fullDisplaySize.width,
                (fullDisplaySize.height + notchWidth) / 2,
                false
            )
            Orientation.REVERSE_LANDSCAPE -> ObstructionArea(
                0,
                (fullDisplaySize.height - notchWidth) / 2,
                notchHeight,
                (fullDisplaySize.height + notchWidth) / 2,
                false
            )
        }
    }

}
