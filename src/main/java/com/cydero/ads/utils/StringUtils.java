/*
 * Joins keyword strings with a comma, treating null and empty alike.
 */
package com.cydero.ads.utils;

public class StringUtils {

    /**
     * Examples: ("a", "b") gives "a,b", ("", "b") gives "b", and two empty or null inputs give
     * null.
     */
    public static String concatenateKeywords(String keywords, String toAppend) {

        if(isNullOrEmpty(keywords) && isNullOrEmpty(toAppend))
            return null;

        if(isNullOrEmpty(keywords))
            return toAppend;

        if(isNullOrEmpty(toAppend))
            return keywords;

        return keywords+","+toAppend;

    }

    private static boolean isNullOrEmpty(String str) {
        return str == null || "".equals(str);
    }
}
