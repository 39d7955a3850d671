/*
 * JUnit tests that build VastResponse models from XML strings parsed into DOM root elements and
 * check what the model exposes. They cover field mapping, merging wrapper data with
 * appendDataFromOtherVastResponse, an ad-count mismatch and version parsing. The two fixtures are
 * plain immutable strings: inlineAd is a bare Ad fragment that each test places inside its own
 * VAST root, and wrapper is a complete document. Every test parses new models, so a merge in one
 * test cannot leak into another.
 */
package com.elvelin.inventory.renderer.internal.vast.parser.model

import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.xml.sax.InputSource

class VastResponseTest {

    /**
     * Each call builds a new DOM and a new model from its root element, so a merge in one test
     * changes only that test's objects.
     */
    private fun parse(xml: String) = VastResponse(
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(xml))).documentElement,
    )

    /**
     * A single Ad fragment with no VAST root, filled with edge cases: CDATA text, a blank
     * Impression, two start events, an unrecognised event name, padded text, a media file with no
     * size attributes, and one creative each of the linear, non-linear and companion kinds.
     */
    private val inlineAd = """
        <Ad id="ad-1">
          <InLine>
            <Impression><![CDATA[https://ads.test/impression]]></Impression>
            <Impression>   </Impression>
            <Error>https://ads.test/error</Error>
            <Creatives>
              <Creative adID="creative-1">
                <Linear>
                  <Duration>00:00:15</Duration>
                  <TrackingEvents>
                    <Tracking event="start">https://ads.test/start-1</Tracking>
                    <Tracking event="start"><![CDATA[https://ads.test/start-2]]></Tracking>
                    <Tracking event="complete" offset="00:00:15">
                      https://ads.test/complete
                    </Tracking>
                    <Tracking event="unknown">https://ads.test/unknown</Tracking>
                  </TrackingEvents>
                  <VideoClicks>
                    <ClickThrough>https://ads.test/landing</ClickThrough>
                    <ClickTracking>https://ads.test/click</ClickTracking>
                  </VideoClicks>
                  <MediaFiles>
                    <MediaFile id="m1" delivery="progressive" type="video/mp4" width="1280" height="720" bitrate="2000">https://ads.test/video.mp4</MediaFile>
                    <MediaFile delivery="streaming" type="application/x-mpegURL"> https://ads.test/video.m3u8 </MediaFile>
                  </MediaFiles>
                  <Icons>
                    <Icon program="AdChoices" width="20" height="20" xPosition="right" yPosition="top" pxratio="2">
                      <StaticResource>https://ads.test/icon.png</StaticResource>
                      <IconClicks>
                        <IconClickThrough>https://ads.test/icon-landing</IconClickThrough>
                        <IconClickTracking>https://ads.test/icon-click</IconClickTracking>
                      </IconClicks>
                      <IconViewTracking>https://ads.test/icon-view</IconViewTracking>
                    </Icon>
                  </Icons>
                </Linear>
              </Creative>
              <Creative>
                <NonLinearAds>
                  <NonLinear width="320" height="50">
                    <StaticResource creativeType="image/png">https://ads.test/overlay.png</StaticResource>
                    <NonLinearClickThrough>https://ads.test/overlay-landing</NonLinearClickThrough>
                    <NonLinearClickTracking>https://ads.test/overlay-click</NonLinearClickTracking>
                  </NonLinear>
                </NonLinearAds>
              </Creative>
              <Creative>
                <CompanionAds>
                  <Companion width="300" height="250">
                    <StaticResource>https://ads.test/companion.png</StaticResource>
                    <CompanionClickThrough>https://ads.test/companion-landing</CompanionClickThrough>
                    <TrackingEvents>
                      <Tracking event="creativeView">https://ads.test/companion-view</Tracking>
                    </TrackingEvents>
                  </Companion>
                  <Companion>
                    <HTMLResource><![CDATA[<div>ad</div>]]></HTMLResource>
                  </Companion>
                </CompanionAds>
              </Creative>
            </Creatives>
          </InLine>
        </Ad>
    """

    /**
     * A full wrapper document with its own VAST-level Error and an ad tag URI. Its one creative
     * holds both a Linear and CompanionAds, and it has no media files, so it only supplies extra
     * tracking data for an inline ad.
     */
    private val wrapper = """
        <VAST version="4.1">
          <Error>https://ads.test/wrapper-vast-error</Error>
          <Ad id="wrapper-1">
            <Wrapper>
              <VASTAdTagURI>https://ads.test/inline.xml</VASTAdTagURI>
              <Impression>https://ads.test/wrapper-impression</Impression>
              <Error>https://ads.test/wrapper-error</Error>
              <Creatives>
                <Creative>
                  <Linear>
                    <TrackingEvents>
                      <Tracking event="start">https://ads.test/wrapper-start</Tracking>
                      <Tracking event="midpoint">https://ads.test/wrapper-midpoint</Tracking>
                    </TrackingEvents>
                    <VideoClicks>
                      <ClickTracking>https://ads.test/wrapper-click</ClickTracking>
                    </VideoClicks>
                    <Icons>
                      <Icon>
                        <IconClicks>
                          <IconClickTracking>https://ads.test/wrapper-icon-click</IconClickTracking>
                        </IconClicks>
                      </Icon>
                    </Icons>
                  </Linear>
                  <CompanionAds>
                    <Companion>
                      <CompanionClickTracking>https://ads.test/wrapper-companion-click</CompanionClickTracking>
                    </Companion>
                  </CompanionAds>
                </Creative>
              </Creatives>
            </Wrapper>
          </Ad>
        </VAST>
    """

    @Test
    fun vastDocumentIsParsedIntoItsModel() {
        // The second, blank Error is expected to be dropped, so errorUrls keeps a single entry.
        val response = parse("""<VAST version="4.1"><Error>https://ads.test/vast-error</Error><Error> </Error>$inlineAd</VAST>""")

        // A tolerance of zero works here because the attribute "4.1" and the literal 4.1 give the
        // same double.
        assertEquals(4.1, response.version!!, 0.0)
        assertEquals(listOf("https://ads.test/vast-error"), response.errorUrls)
        val ad = response.ads.single()
        assertEquals("ad-1", ad.adId)
        assertNull(ad.vastWrapper)
        val inline = ad.vastInline!!
        // CDATA text is kept, while the whitespace-only Impression is filtered out.
        assertEquals(listOf("https://ads.test/impression"), inline.impressionUrls)
        assertEquals(listOf("https://ads.test/error"), inline.errorUrls)
        // This destructuring relies on creatives keeping document order: linear, then non-linear,
        // then companion.
        val (linearCreative, nonLinearCreative, companionCreative) = inline.creatives
        assertEquals("creative-1", linearCreative.creativeId)

        val linear = linearCreative.linear!!
        assertEquals("00:00:15", linear.duration)
        assertEquals("https://ads.test/landing", linear.clickThroughUrl)
        assertEquals(listOf("https://ads.test/click"), linear.clickTrackingUrls)
        // Both start entries appear in document order, plain text then CDATA. The complete URL is
        // trimmed of its newlines and indentation, and the unknown event name is left out of the
        // map instead of causing a failure.
        assertEquals(
            mapOf(
                TrackingEvent.START to listOf("https://ads.test/start-1", "https://ads.test/start-2"),
                TrackingEvent.COMPLETE to listOf("https://ads.test/complete"),
            ),
            linear.trackingEventUrls,
        )
        val (mp4, hls) = linear.mediaFiles
        // Media file numbers are exposed as strings, for example width "1280" and bitrate "2000".
        assertEquals(
            listOf("m1", "progressive", "video/mp4", "1280", "720", "2000", "https://ads.test/video.mp4"),
            listOf(mp4.id, mp4.delivery, mp4.type, mp4.width, mp4.height, mp4.bitrate, mp4.url),
        )
        // The HLS entry has no width or height attributes, so "0" is expected for both, and its
        // URL loses its padding spaces.
        assertEquals(listOf("streaming", "0", "0", "https://ads.test/video.m3u8"), listOf(hls.delivery, hls.width, hls.height, hls.url))

        // Icons holds one Icon, which the model exposes as a single nullable icon.
        val icon = linear.icon!!
        assertEquals(
            listOf("AdChoices", "20", "20", "right", "top", "2", "https://ads.test/icon.png", "https://ads.test/icon-landing"),
            listOf(icon.program, icon.width, icon.height, icon.xPosition, icon.yPosition, icon.pxRatio, icon.staticResource, icon.iconClickThroughUrl),
        )
        assertEquals(listOf("https://ads.test/icon-click"), icon.iconClickTrackingUrls)
        assertEquals(listOf("https://ads.test/icon-view"), icon.iconViewTrackingUrls)

        val nonLinear = nonLinearCreative.nonLinear!!
        // A creative that holds only NonLinearAds has no linear part.
        assertNull(nonLinearCreative.linear)
        assertEquals("https://ads.test/overlay.png", nonLinear.staticResource)
        assertEquals("https://ads.test/overlay-landing", nonLinear.nonLinearClickThroughUrl)
        assertEquals(listOf("https://ads.test/overlay-click"), nonLinear.nonLinearClickTrackingUrls)

        val (banner, html) = companionCreative.companionAds
        assertEquals(listOf(300, 250), listOf(banner.width, banner.height))
        assertEquals("https://ads.test/companion.png", banner.staticResource)
        assertEquals("https://ads.test/companion-landing", banner.companionClickThroughUrl)
        assertEquals(mapOf(TrackingEvent.CREATIVE_VIEW to listOf("https://ads.test/companion-view")), banner.trackingEventUrls)
        // Companion sizes are Ints and default to 0 when missing. This differs from media files,
        // which give "0" as a string. The HTMLResource CDATA markup is kept as raw text.
        assertEquals(listOf(0, 0, "<div>ad</div>"), listOf(html.width, html.height, html.htmlResource))
    }

    @Test
    fun wrapperDataMergesIntoTheInlineAd() {
        val wrapperResponse = parse(wrapper)
        val wrapperAd = wrapperResponse.ads.single().vastWrapper!!
        // The wrapper points to the inline document, which the test stands in for with the
        // inlineAd fixture.
        assertEquals("https://ads.test/inline.xml", wrapperAd.vastAdTagUri)

        val response = parse("""<VAST version="4.1">$inlineAd</VAST>""")
        // The merge changes response in place and takes the wrapper as its argument.
        response.appendDataFromOtherVastResponse(wrapperResponse)

        // The inline document has no VAST-level Error, so the only entry comes from the wrapper.
        assertEquals(listOf("https://ads.test/wrapper-vast-error"), response.errorUrls)
        val inline = response.ads.single().vastInline!!
        // Wrapper URLs are added after the inline ones, never before them.
        assertEquals(listOf("https://ads.test/impression", "https://ads.test/wrapper-impression"), inline.impressionUrls)
        assertEquals(listOf("https://ads.test/error", "https://ads.test/wrapper-error"), inline.errorUrls)
        val linear = inline.creatives[0].linear!!
        // The wrapper's start URL is added to the end of the existing START list, the new midpoint
        // event becomes a new key, and COMPLETE stays unchanged.
        assertEquals(
            mapOf(
                TrackingEvent.START to listOf("https://ads.test/start-1", "https://ads.test/start-2", "https://ads.test/wrapper-start"),
                TrackingEvent.COMPLETE to listOf("https://ads.test/complete"),
                TrackingEvent.MIDPOINT to listOf("https://ads.test/wrapper-midpoint"),
            ),
            linear.trackingEventUrls,
        )
        assertEquals(listOf("https://ads.test/click", "https://ads.test/wrapper-click"), linear.clickTrackingUrls)
        // The wrapper icon has only click tracking, yet its URL is still added after the inline
        // icon's own URL.
        assertEquals(listOf("https://ads.test/icon-click", "https://ads.test/wrapper-icon-click"), linear.icon!!.iconClickTrackingUrls)
        // The wrapper has no NonLinear, so the overlay's list stays as it was.
        assertEquals(listOf("https://ads.test/overlay-click"), inline.creatives[1].nonLinear!!.nonLinearClickTrackingUrls)
        // The wrapper's companion data sits in its first creative, yet it reaches both companions
        // in the inline third creative. So companion data is matched by kind, not by creative
        // index. The inline companions had no click tracking, so each one ends up with exactly the
        // wrapper's list.
        inline.creatives[2].companionAds.forEach {
            assertEquals(listOf("https://ads.test/wrapper-companion-click"), it.companionClickTrackingUrls)
        }
        // After the merge the wrapper still holds only its own start URL, so its list is not
        // changed in place by the merge.
        assertEquals(listOf("https://ads.test/wrapper-start"), wrapperAd.creatives[0].linear!!.trackingEventUrls[TrackingEvent.START])
    }

    @Test
    fun differingAdCountsKeepOnlyTheFirstAd() {
        // Renaming the id gives a second inline ad, so this response has two ads while the wrapper
        // has one.
        val response = parse("""<VAST version="4.1">$inlineAd${inlineAd.replace("ad-1", "ad-2")}</VAST>""")
        assertEquals(2, response.ads.size)

        response.appendDataFromOtherVastResponse(parse(wrapper))

        // When the ad counts differ, only the first ad is expected to remain, and it still
        // receives the wrapper's data.
        val ad = response.ads.single()
        assertEquals("ad-1", ad.adId)
        // The wrapper impression is added after the two inline ones.
        assertEquals("https://ads.test/wrapper-impression", ad.vastInline!!.impressionUrls.last())
    }

    @Test
    fun versionReadsAsANumberOrNull() {
        assertEquals(3.0, parse("""<VAST version="3.0"/>""").version!!, 0.0)
        // A non-numeric version gives null, not an exception, and so does a missing attribute on
        // the next line.
        assertNull(parse("""<VAST version="4.x"/>""").version)
        assertNull(parse("""<VAST/>""").version)
    }
}
