package com.elvelin.felis.core.info

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The user id that the publisher provided, shared across the library; null until one is set.
 */
object UidProvider {
    val uid: MutableStateFlow<String?> = MutableStateFlow(null)
}
