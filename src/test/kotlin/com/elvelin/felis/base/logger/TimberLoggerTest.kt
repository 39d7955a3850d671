/*
 * Checks that TimberLogger entries reach Timber with the right priority, tag and message, using a
 * RecordingTree planted around each test. A marker's name is prefixed as "NAME: ", and a throwable
 * is passed through as the same object.
 */
package com.elvelin.felis.base.logger

import android.util.Log
import com.elvelin.felis.base.utils.logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class TimberLoggerTest {
    private val tree = RecordingTree()

    @get:Rule
    val planted = tree.planted

    @Test
    fun loggerOfAClassWritesToTimberUnderTheClassName() {
        // logger() takes the simple class name of its receiver, here the test class, as the tag.
        logger().info("ready")

        assertEquals(listOf(RecordingTree.Entry(Log.INFO, "TimberLoggerTest", "ready", null)), tree.entries)
    }

    @Test
    fun eachLevelReachesTimberAtItsPriorityWithMarkerPrefix() {
        val logger = TimberLogger("Sync")
        val marker = Marker("SYNC")

        logger.debug("a")
        logger.info(marker, "b")
        logger.warn(marker, "c")
        logger.error("d")

        assertEquals(
            listOf(
                RecordingTree.Entry(Log.DEBUG, "Sync", "a", null),
                RecordingTree.Entry(Log.INFO, "Sync", "SYNC: b", null),
                RecordingTree.Entry(Log.WARN, "Sync", "SYNC: c", null),
                RecordingTree.Entry(Log.ERROR, "Sync", "d", null),
            ),
            tree.entries,
        )
    }

    @Test
    fun throwableIsHandedOnWithTheMessage() {
        val failure = IllegalStateException("boom")

        TimberLogger("Sync").error(Marker("SYNC"), "retry", failure)
        // A null throwable must log as a plain entry, without extra text.
        TimberLogger("Sync").debug("plain", null)

        // Entries keep call order, so the error comes first.
        val (error, debug) = tree.entries
        assertEquals(Log.ERROR, error.priority)
        assertSame(failure, error.throwable)
        // Timber appends the stack trace to the message when a throwable is given, so only the
        // start is compared.
        assertTrue(error.message.startsWith("SYNC: retry"))
        assertEquals(RecordingTree.Entry(Log.DEBUG, "Sync", "plain", null), debug)
    }
}
