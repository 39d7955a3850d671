/*
 * Adapts the Logger interface to Timber. Each debug, info, warn and error overload forwards to the
 * matching Timber level, using the logger's name as the tag and passing any throwable first, as
 * Timber expects. Overloads that take a Marker do not send it separately; markerWrap folds it into
 * the message text instead.
 */
package com.elvelin.felis.base.logger

import timber.log.Timber

class TimberLogger(val name: String) : Logger {

    override fun debug(msg: String) {
        // Timber's tag holds only for the next log call on the current thread, so every method
        // sets it again right before logging.
        Timber.tag(name).d(msg)
    }

    override fun debug(msg: String, throwable: Throwable?) {
        Timber.tag(name).d(throwable, msg)
    }

    override fun debug(marker: Marker, msg: String) {
        Timber.tag(name).d(markerWrap(marker, msg))
    }

    override fun debug(marker: Marker, msg: String, throwable: Throwable?) {
        Timber.tag(name).d(throwable, markerWrap(marker, msg))
    }

    override fun info(msg: String) {
        Timber.tag(name).i(msg)
    }

    override fun info(msg: String, throwable: Throwable?) {
        Timber.tag(name).i(throwable, msg)
    }

    override fun info(marker: Marker, msg: String) {
        Timber.tag(name).i(markerWrap(marker, msg))
    }

    override fun info(marker: Marker, msg: String, throwable: Throwable?) {
        Timber.tag(name).i(throwable, markerWrap(marker, msg))
    }

    override fun warn(msg: String) {
        Timber.tag(name).w(msg)
    }

    override fun warn(msg: String, throwable: Throwable) {
        Timber.tag(name).w(throwable, msg)
    }

    override fun warn(marker: Marker, msg: String) {
        Timber.tag(name).w(markerWrap(marker, msg))
    }

    override fun warn(marker: Marker, msg: String, throwable: Throwable) {
        Timber.tag(name).w(throwable, markerWrap(marker, msg))
    }

    override fun error(msg: String) {
        Timber.tag(name).e(msg)
    }

    override fun error(msg: String, throwable: Throwable) {
        Timber.tag(name).e(throwable, msg)
    }

    override fun error(marker: Marker, msg: String) {
        Timber.tag(name).e(markerWrap(marker, msg))
    }

    override fun error(marker: Marker, msg: String, throwable: Throwable) {
        Timber.tag(name).e(throwable, markerWrap(marker, msg))
    }

    /**
     * Prefixes the message with the marker name and a colon; for example, a marker named AUTH with
     * the message token expired yields AUTH: token expired.
     */
    private fun markerWrap(marker: Marker, msg: String): String {
        return "${marker.name}: $msg"
    }

}
