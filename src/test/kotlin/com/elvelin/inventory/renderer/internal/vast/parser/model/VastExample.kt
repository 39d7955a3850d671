/*
 * Parses the embedded XML with the JDK DOM parser, wraps the root element in a VastResponse, and
 * walks the model from ads to inline creatives to their linear parts. It reads fields only and
 * makes no network calls.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.xml.sax.InputSource

/**
 * The README's example: parses a small VAST document and prints the media file URLs and the start
 * tracking URLs of its ad.
 */
fun main() {
    val xml = """
        <VAST version="4.0">
          <Ad id="example">
            <InLine>
              <Creatives>
                <Creative>
                  <Linear>
                    <TrackingEvents>
                      <Tracking event="start">https://ads.example/start</Tracking>
                    </TrackingEvents>
                    <MediaFiles>
                      <MediaFile type="video/mp4">https://ads.example/video.mp4</MediaFile>
                    </MediaFiles>
                  </Linear>
                </Creative>
              </Creatives>
            </InLine>
          </Ad>
        </VAST>
    """
    val document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml)))
    val response = VastResponse(document.documentElement)

    // An ad without an InLine, such as a wrapper ad, adds no creatives because the null collection
    // becomes an empty list. mapNotNull then drops creatives that have no Linear part.
    response.ads.flatMap { it.vastInline?.creatives.orEmpty() }.mapNotNull { it.linear }.forEach { linear ->
        linear.mediaFiles.forEach { println("media file: ${it.url}") }
        // The lookup gives null when the ad has no start event, and orEmpty turns that into an
        // empty list.
        linear.trackingEventUrls[TrackingEvent.START].orEmpty().forEach { println("start tracking: $it") }
    }
}
