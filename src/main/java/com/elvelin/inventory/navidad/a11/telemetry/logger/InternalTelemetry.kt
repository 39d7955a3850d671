package com.elvelin.inventory.navidad.a11.telemetry.logger

import timber.log.Timber

private const val INTERNAL_TELEMETRY_TAG = "InternalTelemetry"

/**
 * The tree of the SDK's internal telemetry log: entries go to Timber under their own tag.
 */
fun Timber.Forest.getInternalTelemetry(): Timber.Tree = tag(INTERNAL_TELEMETRY_TAG)
