/*
 * Sealed set of companion contents: inline HTML text, an iframe URL, or a static URL with optional
 * creative type.
 */
package com.valtator.render

public sealed class VastCompanionResource {
    public class HTML(public val value: String) : VastCompanionResource()

    public class IFrame(public val url: String) : VastCompanionResource()

    public class Static(public val url: String, public val creativeType: String?) : VastCompanionResource()
}
