/*
 * Maps an ad to a render type; the rewarded flag wins over the type string, and unknown types fall
 * back to Static.
 */
@file:JvmName("RenderTypeKt")

package com.valtator.request.internal

import com.valtator.NimbusAd

internal val NimbusAd.renderType: RenderType get() = when {
    renderInfo()["is_rewarded"].toBoolean() -> RenderType.Rewarded
    type() == "static" -> RenderType.Static
    type() == "video" -> RenderType.Video
    type() == "native" -> RenderType.Native
    else -> RenderType.Static
}
