/*
 * Supplies fixed OpenRTB-style bid request bodies, plus a matching request header, for requests
 * aimed at the test placement, so no request has to be built from live data. The public entry
 * point is the testPlacementIdRequestBody extension. It first changes the caller's
 * HttpRequestBuilder by appending an X-Max header derived from the ad format, then returns one of
 * three hard-coded JSON strings chosen by that same format. No state is held: the samples are
 * compile-time constants, so each call with the same format returns the identical string. The
 * returned text is not attached to the request here, while the header is always added.
 */
package com.moloco.sdk.adapter.bid

import com.moloco.sdk.publisher.AdFormatType
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.headers

/**
 * Sample bid requests for testing.
 */
internal object BidRequestSamples {
    /**
     * Banner sample with one impression that holds a single 320 by 50 banner, also listed as its
     * only format. Its interstitial and rewarded flags are both 0, and it has no video object. As
     * a raw triple-quoted const it is sent exactly as written, including the leading indentation
     * and line breaks, which JSON parsers ignore. A dollar sign followed by an identifier would be
     * read as a Kotlin string template, not literal text. The request id is repeated as the rid of
     * the only supply-chain node, and the publisher id is repeated as its sid, so an edit to one
     * should keep the pair in step.
     */
    private const val bannerBidRequest = """{
    "app": {
      "bundle": "com.abbyistudiofungames.joypaintingcolorbynumbers",
      "cat": [
        "IAB9-30"
      ],
      "content": {},
      "ext": {
        "orientation_lock": "portrait"
      },
      "id": "0b3fa52f0cd3d1d91b8a1b031044d492",
      "name": "Joy Painting",
      "publisher": {
        "ext": {
          "installed_sdk": {
            "id": "APPLOVIN_EXCHANGE",
            "sdk_version": {
              "major": 11,
              "micro": 4,
              "minor": 4
            }
          }
        },
        "id": "7e688be8045f4e96d942f87791c77a9e",
        "name": "Abbyi Studio"
      },
      "storeurl": "https://play.google.com/store/apps/details?id=com.abbyistudiofungames.joypaintingcolorbynumbers",
      "ver": "2.1.6"
    },
    "at": 1,
    "badv": [
      "kreditquantum.com"
    ],
    "bcat": [
      "IAB26-4",
      "IAB26-2",
      "IAB25-6",
      "IAB25-5",
      "IAB25-4",
      "IAB25-3",
      "IAB25-1",
      "IAB25-7",
      "IAB8-18",
      "IAB26-3",
      "IAB26-1",
      "IAB8-5",
      "IAB25-2",
      "IAB11-4"
    ],
    "device": {
      "carrier": "att",
      "connectiontype": 6,
      "devicetype": 4,
      "dnt": 0,
      "ext": {},
      "geo": {
        "country": "USA",
        "ext": {
          "isp": "AT&T Wireless",
          "org": "AT&T Wireless"
        },
        "ipservice": 3,
        "lat": 38.5774,
        "lon": -90.6709,
        "long": -90.6709,
        "region": "mo",
        "type": 2
      },
      "h": 2400,
      "hwv": "t2q",
      "ifa": "6fa218bc-ef7c-4dc7-b584-2d3e5cc111f0",
      "ip": "203.0.113.10",
      "js": 1,
      "language": "en",
      "lmt": 0,
      "make": "samsung",
      "model": "SM-G996U",
      "os": "Android",
      "osv": "12.0.0",
      "ppi": 420,
      "pxratio": 2.625,
      "ua": "Mozilla/5.0 (Linux; Android 12; SM-G996U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36",
      "w": 1080
    },
    "id": "40a072be40167e9d881c6745e7b712920987a5b8",
    "imp": [
      {
        "banner": {
          "api": [
            3,
            5,
            6,
            7
          ],
          "battr": [
            1,
            2,
            5,
            8,
            9,
            14,
            17
          ],
          "btype": [
            1,
            4
          ],
          "format": [
            {
              "h": 50,
              "w": 320
            }
          ],
          "h": 50,
          "id": "1",
          "pos": 1,
          "w": 320
        },
        "bidfloor": 0.0001,
        "bidfloorcur": "USD",
        "displaymanager": "applovin",
        "displaymanagerver": "11.4.4",
        "exp": 14400,
        "ext": {},
        "id": "1",
        "instl": 0,
        "metric": [
          {
            "type": "session_depth_rewarded",
            "value": 12,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_full",
            "value": 97,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_banner",
            "value": 4308,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_medium_rectangle",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_native",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth",
            "value": 4417,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_duration",
            "value": 1205,
            "vendor": "EXCHANGE"
          }
        ],
        "rwdd": 0,
        "secure": 1,
        "tagid": "fef0aa4e24de7b3d:"
      }
    ],
    "regs": {
      "ext": {
        "ccpa": 0,
        "gdpr": 0,
        "us_privacy": "1---"
      }
    },
    "source": {
      "ext": {
        "omidpn": "applovin",
        "omidpv": "1.3.30-Applovin",
        "schain": {
          "complete": 1,
          "nodes": [
            {
              "asi": "applovin.com",
              "hp": 1,
              "rid": "40a072be40167e9d881c6745e7b712920987a5b8",
              "sid": "7e688be8045f4e96d942f87791c77a9e"
            }
          ],
          "ver": "1.0"
        }
      }
    },
    "tmax": 1000,
    "user": {
      "ext": {
        "gdpr": 0
      },
      "id": "ef0ea140-8605-41f4-b0bc-5b6e31ce2ef8"
    }
  }"""

    /**
     * Interstitial sample with a single impression whose interstitial flag is 1 and rewarded flag
     * is 0. It offers both a 640 by 960 banner and a 320 by 480 video object, so under OpenRTB a
     * bid may answer with either kind of creative. Unlike the banner sample, its geo block has
     * city, zip, dma and metro fields, its blocked advertiser list is longer, and its bid floor is
     * 0.01 USD instead of 0.0001. The request id and publisher id are again echoed as the
     * supply-chain rid and sid.
     */
    private const val interstitialBidRequest = """{
    "app": {
      "bundle": "com.cassette.ballsgohigh",
      "cat": [
        "IAB9-30"
      ],
      "content": {},
      "ext": {
        "orientation_lock": "portrait"
      },
      "id": "f46537f51ed6ae9dcbc96ebb6f4360bc",
      "name": "Balls Go High",
      "publisher": {
        "ext": {
          "installed_sdk": {
            "id": "APPLOVIN_EXCHANGE",
            "sdk_version": {
              "major": 11,
              "micro": 4,
              "minor": 4
            }
          }
        },
        "id": "842af0f98ced43638c9bfa1e8293f364",
        "name": "VOODOO"
      },
      "storeurl": "https://play.google.com/store/apps/details?id=com.cassette.ballsgohigh",
      "ver": "1.8.1"
    },
    "at": 1,
    "badv": [
      "facebook.com",
      "lionstudios.cc",
      "peoplefun.com",
      "appquantum.com",
      "badoo.com",
      "bumble.com",
      "amanotes.com",
      "bigfishgames.com",
      "bigo.tv",
      "datinggrp.com",
      "applvn.com",
      "zexy-koimusubi.net",
      "zexy-enmusubi.net",
      "yyc.co.jp",
      "www.zoosk.com",
      "www.zodiacpsychics.com",
      "yyc.com",
      "scout.com",
      "www.richmendatingsitesapp.com",
      "www.perdate.com",
      "nowdating.io",
      "neotechland.com",
      "www.neotechland.com",
      "www.mobisummer.com",
      "www.maetimes.jp",
      "lumenapp.com",
      "www.lumenapp.com",
      "www.letstwinkle.com",
      "khedoo.com",
      "inviteandmeet.com"
    ],
    "bcat": [
      "IAB26-4",
      "IAB26-2",
      "IAB25-6",
      "IAB25-5",
      "IAB25-4",
      "IAB25-3",
      "IAB25-1",
      "IAB25-7",
      "IAB8-18",
      "IAB26-3",
      "IAB26-1",
      "IAB8-5",
      "IAB25-2",
      "IAB11-4"
    ],
    "device": {
      "carrier": "home",
      "connectiontype": 2,
      "devicetype": 4,
      "dnt": 0,
      "ext": {},
      "geo": {
        "city": "Ridgecrest",
        "country": "USA",
        "dma": "803",
        "ext": {
          "isp": "Indian-wells",
          "org": "Indian-wells"
        },
        "ipservice": 3,
        "lat": 35.6208,
        "lon": -117.6732,
        "long": -117.6732,
        "metro": "803",
        "region": "ca",
        "type": 2,
        "zip": "93555"
      },
      "h": 1520,
      "hwv": "ocean",
      "ifa": "94866441-7ce3-4719-a619-9f55c0835a7c",
      "ip": "203.0.113.20",
      "js": 1,
      "language": "en",
      "lmt": 0,
      "make": "motorola",
      "model": "moto g(7) power",
      "os": "Android",
      "osv": "10.0.0",
      "ppi": 320,
      "pxratio": 2,
      "ua": "Mozilla/5.0 (Linux; Android 10; moto g(7) power Build/QPOS30.52-29-12; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36",
      "w": 720
    },
    "id": "9c1c929c2dd7c09455cdab98072eef78f12f4fcf",
    "imp": [
      {
        "banner": {
          "api": [
            3,
            5,
            6,
            7
          ],
          "battr": [
            1,
            2,
            5,
            8,
            9,
            14,
            17
          ],
          "btype": [
            1,
            4
          ],
          "format": [
            {
              "h": 960,
              "w": 640
            }
          ],
          "h": 960,
          "id": "1",
          "pos": 7,
          "w": 640
        },
        "bidfloor": 0.01,
        "bidfloorcur": "USD",
        "displaymanager": "applovin",
        "displaymanagerver": "11.4.4",
        "exp": 14400,
        "ext": {},
        "id": "1",
        "instl": 1,
        "metric": [
          {
            "type": "session_depth_rewarded",
            "value": 4,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_full",
            "value": 18,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_banner",
            "value": 126,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_medium_rectangle",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_native",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth",
            "value": 148,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_duration",
            "value": 133,
            "vendor": "EXCHANGE"
          }
        ],
        "rwdd": 0,
        "secure": 1,
        "tagid": "9932adf82ab2d4b6:",
        "video": {
          "api": [
            3,
            5,
            6,
            7
          ],
          "battr": [
            1,
            2,
            5,
            8,
            9,
            14,
            17
          ],
          "companiontype": [
            1,
            2,
            3
          ],
          "h": 480,
          "linearity": 1,
          "maxduration": 60,
          "mimes": [
            "video/mp4",
            "video/3gpp",
            "video/3gpp2",
            "video/x-m4v"
          ],
          "minduration": 5,
          "placement": 5,
          "playbackmethod": [
            1
          ],
          "pos": 7,
          "protocols": [
            2,
            3,
            4,
            5,
            6,
            7
          ],
          "skipafter": 5,
          "skipmin": 0,
          "startdelay": 0,
          "w": 320
        }
      }
    ],
    "regs": {
      "ext": {
        "ccpa": 1,
        "gdpr": 0,
        "us_privacy": "1YN-"
      }
    },
    "source": {
      "ext": {
        "omidpn": "applovin",
        "omidpv": "1.3.30-Applovin",
        "schain": {
          "complete": 1,
          "nodes": [
            {
              "asi": "applovin.com",
              "hp": 1,
              "rid": "9c1c929c2dd7c09455cdab98072eef78f12f4fcf",
              "sid": "842af0f98ced43638c9bfa1e8293f364"
            }
          ],
          "ver": "1.0"
        }
      }
    },
    "tmax": 1000,
    "user": {
      "ext": {
        "gdpr": 0
      },
      "id": "62dd4979-f1e8-4e8c-a988-c89bc64d6e0c"
    }
  }"""

    /**
     * Rewarded sample that keeps the interstitial flag at 1 like the interstitial sample. It
     * differs in three ways: the rewarded flag is 1, both the banner and the video carry an ext
     * object whose type is the text "rewarded", and banner and video are both 320 by 480. The
     * video allows a maximum duration of 30 rather than 60. Its blocked attribute list has one
     * more entry and its protocol list is shorter than the interstitial one. No Kotlin code here
     * reads any of these fields, so editing them changes only the text that is returned.
     */
    private const val rewardedBidRequest = """{
    "app": {
      "bundle": "se.maginteractive.rumble.free",
      "cat": [
        "IAB9-30"
      ],
      "content": {},
      "ext": {
        "orientation_lock": "portrait"
      },
      "id": "de0ec9c21f4e934b9040c5cff3dc67ed",
      "name": "Ruzzle",
      "publisher": {
        "ext": {
          "installed_sdk": {
            "id": "APPLOVIN_EXCHANGE",
            "sdk_version": {
              "major": 11,
              "micro": 3,
              "minor": 5
            }
          }
        },
        "id": "7ab7d87e0c87cde6d64140beba796363",
        "name": "MAG Interactive"
      },
      "storeurl": "https://play.google.com/store/apps/details?id=se.maginteractive.rumble.free",
      "ver": "3.8.7"
    },
    "at": 1,
    "badv": [
      "zynga.com",
      "wildpandagame.com",
      "wildlifestudios.com",
      "unicostudio.co",
      "productmadness.com",
      "peoplefun.com",
      "bigo.tv",
      "lionstudios.cc",
      "badoo.com",
      "bbumgames.com",
      "dating.com",
      "getcomunix.com",
      "mobilityware.com",
      "in.parimatch.com",
      "dreamloftgames.com",
      "fiogonia.com",
      "playtika.com",
      "bumble.com",
      "fungames-forfree.com",
      "funstage.com",
      "gamecircus.com",
      "igg.com",
      "gopuff.com",
      "bigfishgames.com",
      "huuugegames.com",
      "papayagaming.com",
      "mobeegaming.com",
      "murka.com",
      "https://wakeapp.ru/?_locale=en",
      "https://cyber-z.co.jp/"
    ],
    "bcat": [
      "IAB26-4",
      "IAB26-2",
      "IAB25-6",
      "IAB25-5",
      "IAB25-4",
      "IAB25-3",
      "IAB25-1",
      "IAB25-7",
      "IAB8-18",
      "IAB26-3",
      "IAB26-1",
      "IAB8-5",
      "IAB25-2",
      "IAB11-4"
    ],
    "device": {
      "carrier": "tmobile",
      "connectiontype": 2,
      "devicetype": 4,
      "dnt": 0,
      "ext": {},
      "geo": {
        "city": "San Antonio",
        "country": "USA",
        "dma": "641",
        "ext": {
          "isp": "T-Mobile USA",
          "org": "T-Mobile USA"
        },
        "ipservice": 3,
        "lat": 29.4963,
        "lon": -98.4004,
        "long": -98.4004,
        "metro": "641",
        "region": "tx",
        "type": 2,
        "zip": "78218"
      },
      "h": 1755,
      "hwv": "r9q",
      "ifa": "40f53912-86bd-43e6-bde5-d05f0972ba78",
      "ip": "203.0.113.30",
      "js": 1,
      "language": "en",
      "lmt": 0,
      "make": "samsung",
      "model": "SM-G990U",
      "os": "Android",
      "osv": "12.0.0",
      "ppi": 360,
      "pxratio": 2.25,
      "ua": "Mozilla/5.0 (Linux; Android 12; SM-G990U Build/SP1A.210812.016; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/107.0.5304.105 Mobile Safari/537.36",
      "w": 810
    },
    "id": "f85b46182602d7772eaaf742b49ec6e9af29aa3d",
    "imp": [
      {
        "banner": {
          "api": [
            3,
            5,
            6,
            7
          ],
          "battr": [
            1,
            2,
            5,
            8,
            9,
            14,
            17
          ],
          "btype": [
            1,
            4
          ],
          "ext": {
            "bannertype": "rewarded"
          },
          "format": [
            {
              "h": 480,
              "w": 320
            }
          ],
          "h": 480,
          "id": "1",
          "pos": 7,
          "w": 320
        },
        "bidfloor": 0.01,
        "bidfloorcur": "USD",
        "displaymanager": "applovin",
        "displaymanagerver": "11.5.3",
        "exp": 14400,
        "ext": {},
        "id": "1",
        "instl": 1,
        "metric": [
          {
            "type": "session_depth_rewarded",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_full",
            "value": 2,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_banner",
            "value": 17,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_medium_rectangle",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth_native",
            "value": 0,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_depth",
            "value": 19,
            "vendor": "EXCHANGE"
          },
          {
            "type": "session_duration",
            "value": 0,
            "vendor": "EXCHANGE"
          }
        ],
        "rwdd": 1,
        "secure": 1,
        "tagid": "56398b200faa52f1:",
        "video": {
          "api": [
            3,
            5,
            6,
            7
          ],
          "battr": [
            1,
            2,
            5,
            8,
            9,
            14,
            17,
            16
          ],
          "companiontype": [
            1,
            2,
            3
          ],
          "ext": {
            "videotype": "rewarded"
          },
          "h": 480,
          "linearity": 1,
          "maxduration": 30,
          "mimes": [
            "video/mp4",
            "video/3gpp",
            "video/3gpp2",
            "video/x-m4v"
          ],
          "minduration": 5,
          "placement": 5,
          "playbackmethod": [
            1
          ],
          "pos": 7,
          "protocols": [
            2,
            3,
            7
          ],
          "skipafter": 5,
          "skipmin": 0,
          "startdelay": 0,
          "w": 320
        }
      }
    ],
    "regs": {
      "ext": {
        "ccpa": 0,
        "gdpr": 0,
        "us_privacy": "1---"
      }
    },
    "source": {
      "ext": {
        "omidpn": "applovin",
        "omidpv": "1.3.30-Applovin",
        "schain": {
          "complete": 1,
          "nodes": [
            {
              "asi": "applovin.com",
              "hp": 1,
              "rid": "f85b46182602d7772eaaf742b49ec6e9af29aa3d",
              "sid": "7ab7d87e0c87cde6d64140beba796363"
            }
          ],
          "ver": "1.0"
        }
      }
    },
    "tmax": 1000,
    "user": {
      "ext": {
        "gdpr": 0
      },
      "id": "19cdbbba-db49-4384-8f7c-d11eefa11896"
    }
  }"""

    /**
     * HTTP request body for the test placement ID.
     */
    fun HttpRequestBuilder.testPlacementIdRequestBody(adFormat: AdFormatType): String {
        // The header is added before the body is chosen, as a side effect on the receiver builder,
        // even if the caller later discards the returned string. Ktor's append adds a value rather
        // than replacing one. Calling this twice on one builder therefore leaves two X-Max values
        // on the request.
        addTestHeaders(this, adFormat)
        // Only the JSON text is returned; nothing here sets it on the builder, so the caller must
        // assign it as the request body itself. For example, passing REWARDED appends the rewarded
        // header value and returns the sample whose impression has rwdd set to 1.
        return getTestBidRequest(adFormat)
    }

    /**
     * API URL for the test placement ID.
     */
    const val testPlacementIdApiUrl = "https://bidder.example/aequus"

    /**
     * Works on the builder passed in, which the extension supplies as this. Earlier headers,
     * including any existing X-Max values, are kept because nothing is removed first. The header
     * text comes entirely from toTestHeader on the format and is not built or checked in this
     * object.
     */
    private fun addTestHeaders(request: HttpRequestBuilder, adFormatType: AdFormatType) {
        // The headers block runs on the request builder's own header collection, so the value is
        // written directly onto the request being built. The same format value that picks the body
        // is used here, so header and body always correspond within one call.
        request.headers { append("X-Max", adFormatType.toTestHeader()) }
    }

    /**
     * Chooses one of the three constants by format; no new string is built, so each call returns
     * the same constant instance for a given format.
     */
    private fun getTestBidRequest(adFormatType: AdFormatType): String {
        // The when is used as an expression with no else branch, so the compiler requires a branch
        // for every AdFormatType value. Adding a new format therefore fails to compile until a
        // sample is chosen for it here.
        return when (adFormatType) {
            // Banner gets the 320 by 50 sample, whose impression sets both the interstitial and
            // rewarded flags to 0.
            AdFormatType.BANNER -> bannerBidRequest
            // MREC reuses the banner body, so an MREC request sends a 320 by 50 banner with
            // interstitial 0 rather than a separate medium-rectangle size. Giving MREC its own
            // body would need a new constant and a change to this branch.
            AdFormatType.MREC -> bannerBidRequest
            // Interstitial maps to the sample that offers a banner and a video together, with
            // interstitial flag 1 and rewarded flag 0.
            AdFormatType.INTERSTITIAL -> interstitialBidRequest
            // Rewarded maps to the only sample whose rewarded flag is 1. Its banner and video both
            // carry the "rewarded" type marker, and its video maximum duration is 30.
            AdFormatType.REWARDED -> rewardedBidRequest
        }
    }
}
