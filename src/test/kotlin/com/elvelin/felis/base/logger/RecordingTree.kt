package com.elvelin.felis.base.logger

import org.junit.rules.ExternalResource
import org.junit.rules.TestRule
import timber.log.Timber

/**
 * A Timber tree that keeps every entry, for tests that check what was logged.
 */
class RecordingTree : Timber.Tree() {
    data class Entry(val priority: Int, val tag: String?, val message: String, val throwable: Throwable?)

    val entries = mutableListOf<Entry>()

    /** Plants this tree before each test and uproots it after. */
    val planted: TestRule = object : ExternalResource() {
        override fun before() = Timber.plant(this@RecordingTree)

        override fun after() = Timber.uproot(this@RecordingTree)
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        entries += Entry(priority, tag, message, t)
    }
}
