/*
 * Plain JUnit tests of parseVast and the VastDocument it returns, built from small VAST 3.0
 * strings. The inline helper wraps creatives, plus optional extra elements, in an InLine ad that
 * always has one impression URL and one error URL, so each test writes only the part under test.
 * The tests cover media-file ordering by sortFor, tracker lookup by event, the choice of companion
 * resource, and when a document counts as valid.
 */
package com.valtator.render

import com.valtator.render.VastDocument.MediaFile
import com.valtator.render.VastDocument.TrackingEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of the VAST parser that the video ads rest on. */
class VastParserTest {
    /**
     * Any extra text goes after the Error element and before Creatives, inside InLine.
     */
    private fun inline(creatives: String, extra: String = "") = parseVast(
        "<VAST version=\"3.0\"><Ad><InLine><AdSystem>s</AdSystem><Impression><![CDATA[https://t/imp]]></Impression>" +
            "<Error><![CDATA[https://t/error?code=[ERRORCODE]]]></Error>$extra<Creatives>$creatives</Creatives></InLine></Ad></VAST>"
    )

    /**
     * bitrate may be null to model a media file that declares none.
     */
    private fun media(url: String, delivery: String, bitrate: Int?) =
        MediaFile(url, bitrate, delivery = delivery, type = "video/mp4")

    @Test
    fun mediaFilesPreferStreamingThenTheBitrateNearestTheBandwidth() {
        val files = listOf(media("a", "progressive", 2500), media("b", "progressive", null), media("c", "progressive", 900),
            media("d", "streaming", 5000))
        // With bandwidth 1000, streaming "d" comes first despite 5000. Next is "c" at 900, which
        // is 100 away, then "a" at 2500, which is 1500 away. "b", with no bitrate, comes last.
        assertEquals(listOf("d", "c", "a", "b"), files.sortFor(1000).map { it.value })
    }

    @Test
    fun trackersAreFoundByTheirEvent() {
        // "FirstQuartile" in another case still matches firstQuartile, unknownEvent is dropped,
        // and both start trackers are kept in document order.
        val document = inline(
            "<Creative><Linear><TrackingEvents>" +
                "<Tracking event=\"start\"><![CDATA[https://t/start1]]></Tracking>" +
                "<Tracking event=\"FirstQuartile\"><![CDATA[https://t/q1]]></Tracking>" +
                "<Tracking event=\"start\"><![CDATA[https://t/start2]]></Tracking>" +
                "<Tracking event=\"unknownEvent\"><![CDATA[https://t/other]]></Tracking>" +
                "</TrackingEvents><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\"><![CDATA[https://m/v.mp4]]></MediaFile></MediaFiles></Linear></Creative>" +
                "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">" +
                "<HTMLResource><![CDATA[<b>card</b>]]></HTMLResource><IFrameResource><![CDATA[https://c/frame]]></IFrameResource>" +
                "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA[https://t/view]]></Tracking></TrackingEvents>" +
                "</Companion></CompanionAds></Creative>"
        )
        assertTrue(document.isValid())
        assertEquals(listOf("https://t/start1", "https://t/start2"), document.urlsForEvent(TrackingEvent.start))
        assertEquals(listOf("https://t/q1"), document.urlsForEvent(TrackingEvent.firstQuartile))
        // Trackers inside a companion are found by urlsForEvent too, not only those on the linear
        // creative.
        assertEquals(listOf("https://t/view"), document.urlsForEvent(TrackingEvent.creativeView))
        assertEquals(emptyList<String>(), document.urlsForEvent(TrackingEvent.verificationNotExecuted))
        assertEquals(listOf("https://t/imp"), document.getImpressionTrackers())
        // HTML wins over an IFrame resource.
        val companion = document.getCompanions().single()
        assertTrue(companion.resource is VastCompanionResource.HTML)
        // The chosen HTML resource gives the companion displayPriority 3.
        assertEquals(3, companion.displayPriority)
    }

    @Test
    fun aWrapperOrAnInlineAdWithoutMediaIsNotPlayable() {
        // An ad that holds only a Wrapper has wrapper set and inline null, and is not valid on its
        // own.
        val wrapper = parseVast("<VAST version=\"3.0\"><Ad><Wrapper><VASTAdTagURI><![CDATA[https://w/vast]]></VASTAdTagURI></Wrapper></Ad></VAST>")
        assertNotNull(wrapper.wrapper)
        assertNull(wrapper.inline)
        assertFalse(wrapper.isValid())

        val empty = inline("<Creative><Linear><TrackingEvents/><MediaFiles/></Linear></Creative>")
        assertNotNull(empty.inline)
        assertFalse(empty.isValid())
        // The error URL is kept with its [ERRORCODE] macro unreplaced.
        assertEquals(listOf("https://t/error?code=[ERRORCODE]"), empty.inline!!.errorHandlers)
    }
}
