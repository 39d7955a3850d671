/*
 * Exposes AppLovin MAX debug controls as two boolean options and two launchers for the SDK's
 * Mediation and Creative Debuggers. init loads persisted choices, copies them into
 * AppLovinMaxDebugValues and shows them in the options. Later toggles go through
 * onBoolValueChanged, which updates both stores. The test-ads flag is set only in init, from
 * manifest meta-data.
 */
package com.elvelin.inventory.navidad.adapters.applovin.tool

import android.content.Context
import android.content.pm.PackageManager
import com.applovin.sdk.AppLovinSdk
import com.elvelin.felis.base.logger.internal
import com.elvelin.inventory.api.a11.A11AdapterTestTool
import timber.log.Timber

/**
 * These option ids must match the keys that init updates and onBoolValueChanged handles.
 */
internal class AppLovinMaxTestTool : A11AdapterTestTool(
	listOf(
		Option.BooleanOption(
			id = "max-verbose-logging",
			name = "MAX verbose logging",
			hint = "Enables verbose logging for this adapter.\nAlways active if A11.setDevelopmentModeEnabled(true)."
		),
		Option.BooleanOption(
			id = "max-creative-debugger",
			name = "MAX Creative Debugger",
			hint = "Enables the MAX Creative Debugger for this adapter."
		)
	)
) {

	override val adapterId: String = "applovin"

	override val title: String = "AppLovin MAX Adapter"
	override val description: String = "MAX test ads are controlled at build time by AndroidManifest meta-data " +
		"`applovin.sdk.is_test_environment` (true|false). The SDK reads it at process start, so there is no runtime toggle here. " +
		"Defaults to true in this app."

	override val activityLaunchers: List<ActivityLauncher> = listOf(
		ActivityLauncher(
			title = "MAX - Mediation Debugger",
			open = { activity ->
				runCatching {
					AppLovinSdk.getInstance(activity).showMediationDebugger()
				}.onFailure {
					Timber.internal("max").e(it, "[AppLovinMaxTestTool] Failed to open Mediation Debugger.")
				}
			}
		),
		ActivityLauncher(
			title = "MAX - Creative Debugger",
			open = { activity ->
				runCatching {
					AppLovinSdk.getInstance(activity).showCreativeDebugger()
				}.onFailure {
					Timber.internal("max").e(it, "[AppLovinMaxTestTool] Failed to open Creative Debugger.")
				}
			}
		)
	)

	/**
	 * AppLovinMaxPersistence.init runs before its properties are read. The values are copied into
	 * the volatile holder and then into the displayed options.
	 */
	override fun init(context: Context) {
		AppLovinMaxPersistence.init(context)
		val verboseLogging = AppLovinMaxPersistence.verboseLogging
		val creativeDebuggerEnabled = AppLovinMaxPersistence.creativeDebuggerEnabled
		AppLovinMaxDebugValues.verboseLogging = verboseLogging
		AppLovinMaxDebugValues.creativeDebuggerEnabled = creativeDebuggerEnabled
		AppLovinMaxDebugValues.testAds = readManifestTestEnvironmentFlag(context)
		updateOptionValue("max-verbose-logging", Value.Bool(verboseLogging))
		updateOptionValue("max-creative-debugger", Value.Bool(creativeDebuggerEnabled))
	}

	private fun readManifestTestEnvironmentFlag(context: Context): Boolean {
		return runCatching {
			val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
			val metaData = appInfo.metaData ?: return@runCatching false
			// Without this key, or on any exception such as the package not being found, the flag
			// is false.
			if (!metaData.containsKey("applovin.sdk.is_test_environment")) return@runCatching false
			// The value may be stored as a boolean or as the string "true" in any letter case, and
			// either one yields true.
			metaData.getBoolean("applovin.sdk.is_test_environment", false) ||
				metaData.getString("applovin.sdk.is_test_environment")?.equals("true", ignoreCase = true) == true
		}.getOrDefault(false)
	}

	/**
	 * Sets the volatile value first, then persists it. Unknown keys are ignored.
	 */
	override fun onBoolValueChanged(key: String, value: Value.Bool) {
		when (key) {
			"max-verbose-logging" -> {
				AppLovinMaxDebugValues.verboseLogging = value.v
				AppLovinMaxPersistence.verboseLogging = value.v
			}
			"max-creative-debugger" -> {
				AppLovinMaxDebugValues.creativeDebuggerEnabled = value.v
				AppLovinMaxPersistence.creativeDebuggerEnabled = value.v
			}
		}
	}
}
