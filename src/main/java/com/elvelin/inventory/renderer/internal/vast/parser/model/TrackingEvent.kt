/*
 * Lists the VAST tracking event kinds the parser recognizes, each paired with the exact event
 * string it is read from.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

enum class TrackingEvent(val event: String) {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    SKIP("skip"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    REWIND("rewind"),
    FULLSCREEN("fullscreen"),
    EXPAND("expand"),
    COLLAPSE("collapse"),
    CLOSE("close"),
    ACCEPT_INVITATION("acceptInvitation");
    companion object {
        /**
         * Exact, case-sensitive scan of entries; an unrecognized string such as "Start" returns
         * null.
         */
        fun getTrackingEventForValue(value: String) = entries.find { it.event == value }
    }
}
