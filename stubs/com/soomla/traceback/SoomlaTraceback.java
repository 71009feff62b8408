// Stand-in for the Soomla service (not rebuilt): keeps the app key, parameters and user id that it
// is given, to be read back.
package com.soomla.traceback;

import android.content.Context;

public class SoomlaTraceback {
    private static final SoomlaTraceback instance = new SoomlaTraceback();

    public String appKey;
    public String customParams;
    public String userId;

    public static SoomlaTraceback getInstance() {
        return instance;
    }

    public void initialize(Context context, String appKey, String customParams) {
        this.appKey = appKey;
        this.customParams = customParams;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
