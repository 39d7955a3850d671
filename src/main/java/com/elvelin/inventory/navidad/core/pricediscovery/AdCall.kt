package com.elvelin.inventory.navidad.core.pricediscovery

import kotlin.time.Duration

/**
 * One ad unit that the cacher calls, with the time a load may take.
 */
class AdCall(
    val loadTimeout: Duration,
)
