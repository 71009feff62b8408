/*
 * Contract for a key-value preference store: add string or boolean values one at a time or a
 * string map at once, read them, test for a key, and remove it.
 */
package com.zaltatia.androidplugin;

import java.util.Map;

public interface ISharedPreferences
{
  void removeSharedPreference(String key);
  boolean contains(String key);
  void addSharedPreferences(Map<String, String> sharedPreferences);
  void addSharedPreference(String key, Boolean value);
  void addSharedPreference(String key, String value);
  Boolean getSharedPreferenceAsBoolean(String key, Boolean valueIfNotFound) throws Exception;
  String getSharedPreferenceAsString(String key);
}
