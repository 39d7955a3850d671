/*
 * Collects app and device facts for the rest of the library: package identity, versions, build
 * settings from string resources, locale, platform name, advertising ID and first-launch state.
 * Most values are computed once on first read and then cached, while locale, language, country and
 * platform sit in MutableLazy holders that are invalidated to force recomputation. The class
 * registers itself as a lifecycle observer so that returning from a pause refreshes the
 * advertising ID and the locale-derived values. The app token and first-launch flag are persisted
 * in the injected preferences, read only when first needed.
 */
package com.elvelin.felis.core.info

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Build
import android.content.res.Resources
import androidx.core.content.edit
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.elvelin.felis.base.utils.logger
import com.elvelin.felis.core.applicationstate.ApplicationState
import com.elvelin.felis.core.di.annotation.AppPreferences
import com.elvelin.felis.core.di.annotation.StorageCoroutineDispatcher
import com.elvelin.felis.core.logger.LogMarker
import com.elvelin.felis.core.util.MutableLazy
import com.elvelin.felis.core.util.SignatureUtil
import com.elvelin.felis.core.util.getBooleanSafe
import com.elvelin.felis.core.util.getPackageInfoCompat
import com.elvelin.felis.core.util.getStringSafe
import com.elvelin.inventory.navidad.R
import dagger.Lazy
import java.io.File
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class EnvironmentInfoImpl @Inject constructor(
    applicationState: ApplicationState,
    private val context: Context,
    private val advertisingIdInfoManager: AdvertisingIdInfoManager,
    @AppPreferences private val prefs: Lazy<SharedPreferences>,
    override val deviceInfo: DeviceInfo,
    @StorageCoroutineDispatcher private val storageDispatcher: CoroutineDispatcher,
) : EnvironmentInfoInternal, DefaultLifecycleObserver {

    companion object {
        const val PREFS_KEY_APP_TOKEN = "EnvironmentInfo.appToken"
        private const val PREFS_KEY_IS_FIRST_LAUNCH = "EnvironmentInfo.isFirstLaunch"

        private const val UNKNOWN_COUNTRY_CODE = "ZZ"
    }

    override val startupTime: Long = System.currentTimeMillis()

    override val appId: String by lazy {
        context.packageName
    }

    /**
     * Uses the override resource when it is non-empty; an empty override falls back to the package
     * name.
     */
    override val backendAppId: String by lazy {
        context.getString(R.string.felis_backend_app_id_override)
            .ifEmpty { appId }
    }

    /**
     * Android R and later use getInstallSourceInfo, older versions the deprecated call; a thrown
     * error, null or empty name all yield "unknown".
     */
    override val appInstallerPackageName: String by lazy {
        runCatching {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                context.packageManager.getInstallSourceInfo(appId).installingPackageName
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(appId)
            }
        }.getOrNull()?.takeIf { it.isNotEmpty() } ?: "unknown"
    }

    /**
     * The token is generated once per install and stored, so later processes read the same UUID
     * back from preferences.
     */
    override val appToken: String by lazy {
        prefs.get().getStringSafe(PREFS_KEY_APP_TOKEN, null) ?: run {
            val appToken = UUID.randomUUID().toString()
            prefs.get().edit {
                putString(PREFS_KEY_APP_TOKEN, appToken)
            }
            appToken
        }
    }

    /**
     * Falls back to 1 when package info cannot be read; before Android P only the int versionCode
     * exists, widened to Long.
     */
    override val appVersionCode: Long by lazy {
        try {
            val pInfo = context.packageManager.getPackageInfoCompat(context.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pInfo.longVersionCode
            } else {
                pInfo.versionCode.toLong()
            }
        } catch (ex: Exception) {
            logger().error(LogMarker.environmentInfo, "Error while retrieving version code", ex)
            1L
        }
    }

    /**
     * PUBLICATION mode lets concurrent first reads each compute the name, with the first published
     * result kept.
     */
    override val appVersionName: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        try {
            context.packageManager.getPackageInfoCompat(context.packageName).versionName ?: ""
        } catch (ex: Throwable) {
            logger().error(LogMarker.environmentInfo, "Couldn't retrieve app version", ex)
            ""
        }
    }

    /**
     * valueOf throws IllegalArgumentException if the uppercased resource text names no
     * AppBuildType constant.
     */
    override val appBuildType: AppBuildType by lazy {
        val buildTypeString = context.getString(R.string.felis_app_build_type)
        AppBuildType.valueOf(buildTypeString.uppercase(Locale.ROOT))
    }

    override val appBuildFlavor: String? by lazy {
        context.getString(R.string.felis_app_build_flavor)
            .ifEmpty { null }
    }

    /**
     * With compact name "App", version "1.2", backend id "id", platform "android" it gives
     * "App/1.2 (id; android; 3.2.1) (gzip)".
     */
    override val userAgentName: String by lazy {
        "$appNameCompact/$appVersionName ($backendAppId; $platform; $libraryVersion) (gzip)"
    }
    override val internalStoragePath: String by lazy {
        // Create the folder if it doesn't exist yet
        File(context.filesDir, ".elvelin").also { it.mkdirs() }.absolutePath
    }

    private var isFirstLaunch: Boolean? = null

    /**
     * Starts false so the first onResume after registration skips the refresh that init has
     * already done.
     */
    private var appPaused = false

    private var platformSuffix: String? = null

    /**
     * Registers after the advertising ID refresh; the guard in onResume keeps an early resume from
     * repeating it.
     */
    init {
        advertisingIdInfoManager.refreshAdvertisingId()

        applicationState.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        // Refreshes only when resuming after an onPause, not on the first resume.
        if (!appPaused) return
        appPaused = false

        advertisingIdInfoManager.refreshAdvertisingId()
        refreshLocale()
    }

    override fun onPause(owner: LifecycleOwner) {
        appPaused = true
    }

    /**
     * systemLocale is invalidated with the values derived from it, so countryCode reads the new
     * locale.
     */
    private fun refreshLocale() {
        systemLocale.invalidate()
        _appLanguage.invalidate()
        _countryCode.invalidate()
    }

    /**
     * A config REST id "x" with suffix "-beta" gives "android-x-beta"; with no id and no suffix it
     * is "android".
     */
    private val _platform: MutableLazy<String> = MutableLazy {
        val configRestId = context.getString(R.string.felis_config_rest_id)
        val platformString = if (configRestId.isEmpty()) "android" else "android-$configRestId"
        platformString + (platformSuffix ?: "")
    }
    override val platform: String by _platform

    /**
     * Invalidating makes the next read of platform, and of userAgentName if not yet computed,
     * include the new suffix.
     */
    override fun setPlatformSuffix(suffix: String?) {
        logger().debug("Set platform suffix: $suffix")
        this.platformSuffix = suffix
        _platform.invalidate()
    }

    override val appNameCompact: String
        get() = context.getString(R.string.felis_app_name_compact)

    private val _appLanguage: MutableLazy<String> = MutableLazy {
        context.getString(R.string.o7feliscore_app_language)
    }
    override val appLanguage: String by _appLanguage

    /**
     * A locale with no country, such as plain "en", reports "ZZ".
     */
    private val _countryCode: MutableLazy<String> = MutableLazy {
        systemLocale.value.country.ifEmpty { UNKNOWN_COUNTRY_CODE }
    }
    override val countryCode: String by _countryCode

    override val appStoreGroup: String
        get() = context.getString(R.string.felis_app_store_group)

    override val publisherId: String
        get() = context.getString(R.string.felis_app_publisher_id)

    /**
     * Reads the system configuration rather than the app's, so it follows the device locale,
     * falling back to Locale.getDefault when the list is empty.
     */
    private val systemLocale: MutableLazy<Locale> = MutableLazy {
        val defaultLocales = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
        if (defaultLocales.isEmpty) {
            logger().warn(LogMarker.environmentInfo, "ConfigurationCompat returned empty locales")
            Locale.getDefault()
        } else {
            defaultLocales[0] ?: error("Empty locale")
        }
    }

    /**
     * Any orientation other than landscape, including undefined, is reported as portrait.
     */
    override fun getAppSpecifiedOrientation(): AppSpecifiedOrientation {
        val currentOrientation = context.resources.configuration.orientation

        return if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            AppSpecifiedOrientation.LANDSCAPE
        } else {
            AppSpecifiedOrientation.PORTRAIT
        }
    }

    override val advertisingIdInfo: AdvertisingIdInfo
        get() = advertisingIdInfoManager.advertisingIdInfo

    override suspend fun requireAdvertisingIdInfo(): AdvertisingIdInfo =
        advertisingIdInfoManager.requireAdvertisingIdInfo()

    override fun addAdvertisingIdInfoListener(listener: EnvironmentInfo.AdvertisingIdInfoListener) {
        advertisingIdInfoManager.addAdvertisingIdInfoListener(listener)
    }

    /**
     * Null when SignatureUtil returns no signatures; otherwise the first one.
     */
    override val certificateFingerprint: String?
        get() = SignatureUtil.getSignatures(context, context.packageName).firstOrNull()

    /**
     * Returns true only for the first process ever to ask; that process keeps getting true from
     * the cache, later processes read false.
     */
    override suspend fun isFirstLaunch(): Boolean {
        // Fast path: if we already read that value we can directly return
        return isFirstLaunch ?: withContext(storageDispatcher) {
            // Locking makes concurrent first callers share one preferences read and write instead
            // of both seeing true and writing.
            synchronized(this@EnvironmentInfoImpl) {
                isFirstLaunch ?: run {
                    val prefs = prefs.get()
                    val isFirstLaunch = prefs.getBooleanSafe(PREFS_KEY_IS_FIRST_LAUNCH, true)

                    if (isFirstLaunch) { // Only write once; afterwards the stored value is already false
                        prefs.edit {
                            putBoolean(PREFS_KEY_IS_FIRST_LAUNCH, false)
                        }
                    }

                    this@EnvironmentInfoImpl.isFirstLaunch = isFirstLaunch

                    return@run isFirstLaunch
                }
            }
        }
    }

    override val libraryVersion: String
        get() = "3.2.1"
}
