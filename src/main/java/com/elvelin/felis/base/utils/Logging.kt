package com.elvelin.felis.base.utils

import com.elvelin.felis.base.logger.Logger
import com.elvelin.felis.base.logger.TimberLogger

/**
 * A logger named after the class of the caller.
 */
fun Any.logger(): Logger = TimberLogger(javaClass.simpleName)
