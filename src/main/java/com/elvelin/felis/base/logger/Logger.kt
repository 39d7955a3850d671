/*
 * Declares the library's logging calls at four levels. Each call takes a message, with or without
 * a Marker, and with or without a throwable.
 */
package com.elvelin.felis.base.logger

/**
 * Logging facade of the library; [TimberLogger] writes each entry to Timber.
 */
interface Logger {

    fun debug(msg: String)

    fun debug(msg: String, throwable: Throwable?)

    fun debug(marker: Marker, msg: String)

    fun debug(marker: Marker, msg: String, throwable: Throwable?)

    fun info(msg: String)

    fun info(msg: String, throwable: Throwable?)

    fun info(marker: Marker, msg: String)

    fun info(marker: Marker, msg: String, throwable: Throwable?)

    /**
     * From warn upward the throwable is non-null, while debug and info accept null.
     */
    fun warn(msg: String)

    fun warn(msg: String, throwable: Throwable)

    fun warn(marker: Marker, msg: String)

    fun warn(marker: Marker, msg: String, throwable: Throwable)

    fun error(msg: String)

    fun error(msg: String, throwable: Throwable)

    fun error(marker: Marker, msg: String)

    fun error(marker: Marker, msg: String, throwable: Throwable)
}
