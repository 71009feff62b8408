// Stand-in for the Open Measurement SDK (ad measurement, not rebuilt): puts a script at the head
// of an HTML document, or at its start when it has no head.
package com.iab.omid.library.adsbynimbus;

public final class ScriptInjector {
    public static String injectScriptContentIntoHtml(String scriptContent, String html) {
        int head = html.indexOf("<head>");
        int at = head < 0 ? 0 : head + "<head>".length();
        return html.substring(0, at) + scriptContent + html.substring(at);
    }
}
