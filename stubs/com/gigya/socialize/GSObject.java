// Stand-in for the Gigya Socialize sign-in service (not rebuilt): the request parameters.
package com.gigya.socialize;

import java.util.HashMap;
import java.util.Map;

public class GSObject {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getString(String key, String defaultValue) {
        String value = values.get(key);
        return value != null ? value : defaultValue;
    }
}
