package com.cydero.ads.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtils {

    /**
     * A JSON object of the map's entries; a null value is left out.
     */
    public static String toJsonString(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * The strings of a JSON array such as ["a","b"]; null or empty input gives an empty list.
     */
    public static List<String> toListString(String jsonArray) {
        List<String> list = new ArrayList<>();
        if (jsonArray == null || jsonArray.isEmpty())
            return list;
        try {
            JSONArray array = new JSONArray(jsonArray);
            for (int i = 0; i < array.length(); i++)
                list.add(array.getString(i));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not a JSON array of strings: " + jsonArray, e);
        }
        return list;
    }
}
