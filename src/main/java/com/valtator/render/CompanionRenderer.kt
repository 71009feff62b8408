/*
 * Ranks a VAST document's companion ads for a container and turns the chosen one into HTML. Each
 * companion settles on one resource: a static resource with a value first, else HTML, else an
 * iframe URL. displayPriority and markup both make this same choice, so the markup belongs to the
 * resource that was ranked. The sort drops unrenderable companions (priority 5), orders the rest
 * by aspect-ratio gap plus relative size gap, and breaks ties by priority. A static resource's
 * MIME type comes from creativeType or from the URL extension, and it decides whether the image
 * renders natively or in a web view.
 */
@file:SuppressLint("UnsafeOptInUsageError")

package com.valtator.render

import android.annotation.SuppressLint
import android.webkit.URLUtil
import kotlin.math.abs

/**
 * For authoritative information please refer to the VAST spec IAB docs.
 */
val nativeRenderResourceTypes = listOf("image/jpeg", "image/png", "image/webp")
/**
 * Web-view-renderable types: the native types plus gif and svg.
 */
val supportedStaticResourceTypes = nativeRenderResourceTypes + listOf("image/gif", "image/svg+xml")

internal fun List<VastDocument.CompanionAd>.sortByAspectRatioAndResourceType(
    containerWidth: Int,
    containerHeight: Int
): List<VastDocument.CompanionAd> {
    // Float division, so a zero height yields Infinity or NaN instead of throwing.
    val containerRatio = containerWidth / containerHeight.toFloat()

    return filter {
        // Priority 5 means no usable resource, so those companions never reach the sort.
        it.displayPriority != 5
    }.sortedWith(
        compareBy<VastDocument.CompanionAd> {
            // Example: for a 320x480 container (ratio 0.667), a 300x250 companion (ratio 1.2)
            // scores 0.533 + (20/320 + 230/480 = 0.542) ≈ 1.075, and lower scores sort first.
            abs(it.aspectRatio - containerRatio) + it.sizeDiff(containerWidth, containerHeight)
        }.then(compareBy { it.displayPriority })
    )
}

/**
 * A zero height gives Infinity or NaN, which then skews the sort key.
 */
val VastDocument.CompanionAd.aspectRatio: Float get() = width / height.toFloat()
/**
 * The sum of the relative width and height gaps, which is 0 only for an exact size match.
 */
fun VastDocument.CompanionAd.sizeDiff(
    containerWidth: Int,
    containerHeight: Int
) = abs(width - containerWidth) / containerWidth.toFloat() + abs(height - containerHeight) / containerHeight.toFloat()

/**
 * The preference for rendering is as follows:
 * 1) Native render static - jpg, jpeg, png, or webp
 * 2) Webview render static - Can render formats from above as well as gif and svg.
 * 3) HTML creative
 * 4) IFrame creative
 * 5) Unsupported, can not render any of the previous options.
 */
val VastDocument.CompanionAd.displayPriority: Int
    get() {
        val resource = when {
            // Only the first non-empty resource is considered, so a static image wins even when
            // HTML is also present.
            !staticResource?.value.isNullOrEmpty() -> VastCompanionResource.Static(staticResource!!.value, staticResource.creativeType)
            !htmlResource.isNullOrEmpty() -> VastCompanionResource.HTML(htmlResource)
            !iframeResource.isNullOrEmpty() -> VastCompanionResource.IFrame(iframeResource)
            else -> null
        }
        return when (resource) {
            is VastCompanionResource.Static -> when {
                resource.canRenderNative -> 1
                resource.canRender -> 2
                else -> 5
            }
            is VastCompanionResource.HTML -> 3
            is VastCompanionResource.IFrame -> when {
                // An iframe counts only if its URL passes URLUtil's check; otherwise the companion
                // is dropped.
                URLUtil.isValidUrl(resource.url) -> 4
                else -> 5
            }
            null -> 5
        }
    }

/**
 * fileType is already lowercase from either source, so this compares against the lowercase MIME
 * lists.
 */
val VastCompanionResource.Static.canRender: Boolean get() = fileType?.lowercase() in supportedStaticResourceTypes

val VastCompanionResource.Static.canRenderNative: Boolean get() = fileType?.lowercase() in nativeRenderResourceTypes

val VastDocument.CompanionAd.markup: String?
    get() {
        val resource = when {
            // Same selection order as displayPriority, keeping rendering consistent with ranking.
            !staticResource?.value.isNullOrEmpty() -> VastCompanionResource.Static(staticResource!!.value, staticResource.creativeType)
            !htmlResource.isNullOrEmpty() -> VastCompanionResource.HTML(htmlResource)
            !iframeResource.isNullOrEmpty() -> VastCompanionResource.IFrame(iframeResource)
            else -> null
        }
        return when (resource) {
            is VastCompanionResource.Static -> resource.markup(clickThrough)
            is VastCompanionResource.HTML -> resource.value
            is VastCompanionResource.IFrame -> """
                <!DOCTYPE html>
                <html>
                    <head>
                        <style>
                            html, body {height: 100%;width: 100%;margin: 0;padding: 0;}
                            iframe { height: 100%; width: 100%; border: none;}
                        </style>
                    </head>
                    <body>
                    <iframe src="${resource.url}"></iframe>
                    </body>
                </html>
            """.trimIndent()
            null -> null
        }
    }

/**
 * A present creativeType always wins, even when it is not an image type. Otherwise only four
 * extensions map, so a gif or svg URL, or "a.png?x=1" (extension "png?x=1"), yields null.
 */
val VastCompanionResource.Static.fileType: String?
    get() = creativeType?.lowercase() ?: when (
        url.substringAfterLast(".").lowercase()
    ) {
        "jpg" -> "image/jpeg"
        "png" -> "image/png"
        "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        else -> null
    }

fun VastCompanionResource.Static.markup(clickThrough: String?): String {
    val image = "<img src=\"$url\">"
    // The image spans the full width, centred vertically, and is wrapped in a link only when
    // clickThrough is non-null.
    return """
        <html>
          <head>
            <meta name="viewport" content="width=device-width,initial-scale=1.0,user-scalable=no">
            <style>
              html,body{overflow:hidden;margin:0;padding:0;height:100%;width:100%}
              div{width: 100%; height: 100%;display:flex;justify-content:center;align-items:center;}
              img{width:100%;height:auto}
            </style>
          </head>
          <body>
            <div>${if (clickThrough != null) "<a href=\"$clickThrough\">$image</a>" else image}</div>
          </body>
        </html>
    """
}
