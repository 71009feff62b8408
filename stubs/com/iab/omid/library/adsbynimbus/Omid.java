// Stand-in for the Open Measurement SDK (ad measurement, not rebuilt): it is active once activated.
package com.iab.omid.library.adsbynimbus;

import android.content.Context;

public final class Omid {
    private static boolean active;

    public static boolean isActive() {
        return active;
    }

    public static void activate(Context context) {
        active = context != null;
    }
}
