// Stand-in for the Unity Ads service (not rebuilt): settings given to the SDK, kept once committed.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    public static final Map<String, Object> committed = new HashMap<>();

    private final Map<String, Object> values = new HashMap<>();
    private String category;

    public MetaData(Context context) {
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean set(String key, Object value) {
        values.put(category == null ? key : category + "." + key, value);
        return true;
    }

    public void commit() {
        committed.putAll(values);
    }
}
