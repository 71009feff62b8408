/*
 * Implements Android's SharedPreferences over one JSON file per name inside a folder the caller
 * gives. getSharedPreferences reads the whole file once into a JSONObject, and reads are answered
 * from that object. An editor works on its own copy, and commit writes that copy over the file and
 * then makes it the object that later reads and editors see. Only strings and booleans are
 * handled. The other typed getters and puts, getAll, the listeners, clear and apply all throw
 * UnsupportedOperationException.
 */
package com.zaltatia.androidplugin.utils;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.Set;

/**
 * Preferences kept as a JSON file in a folder of the caller's choice (such as one on external
 * storage), so that they outlive the app's own data. Strings and booleans, as the plugin stores.
 */
public class GsnSharedPreferences
{
  /**
   * Every name passed to getSharedPreferences is resolved against this folder. The folder is only
   * created when a commit needs it.
   */
  private final String dirPath;

  public GsnSharedPreferences(String dirPath)
  {
    this.dirPath = dirPath;
  }

  /**
   * Reads the file now; a file that is there but can't be read throws. The mode is not used.
   */
  public SharedPreferences getSharedPreferences(String name, int mode)
  {
    File file = new File(dirPath, name);
    try
    {
      // A missing file gives an empty object, and the first commit creates the file. An empty or
      // malformed file throws JSONException, which is rethrown below. Each call builds a new
      // FilePreferences, so two instances for the same file don't see each other's commits.
      JSONObject values = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
      return new FilePreferences(file, values);
    }
    catch (IOException | JSONException e)
    {
      throw new IllegalStateException("Unreadable preferences file " + file, e);
    }
  }

  private static class FilePreferences implements SharedPreferences
  {
    private final File file;
    /**
     * volatile, so a commit on one thread makes the new object visible to reads on other threads.
     * It is replaced on each successful commit.
     */
    private volatile JSONObject values;

    FilePreferences(File file, JSONObject values)
    {
      this.file = file;
      this.values = values;
    }

    @Override
    public boolean contains(String key)
    {
      return values.has(key);
    }

    @Override
    public String getString(String key, String defValue)
    {
      // has() is checked first because optString gives an empty string, not defValue, for a
      // missing key. A boolean stored under the key comes back as its text, e.g. "true".
      return values.has(key) ? values.optString(key) : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue)
    {
      return values.optBoolean(key, defValue);
    }

    @Override
    public Editor edit()
    {
      return new FileEditor();
    }

    @Override public Map<String, ?> getAll() { throw new UnsupportedOperationException(); }
    @Override public Set<String> getStringSet(String key, Set<String> defValues) { throw new UnsupportedOperationException(); }
    @Override public int getInt(String key, int defValue) { throw new UnsupportedOperationException(); }
    @Override public long getLong(String key, long defValue) { throw new UnsupportedOperationException(); }
    @Override public float getFloat(String key, float defValue) { throw new UnsupportedOperationException(); }
    @Override public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { throw new UnsupportedOperationException(); }
    @Override public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) { throw new UnsupportedOperationException(); }

    /**
     * Changes wait in a copy until commit writes the whole file.
     */
    private class FileEditor implements Editor
    {
      private final JSONObject changed;

      FileEditor()
      {
        try
        {
          // The copy goes through JSON text, so puts can't reach the live values before commit.
          // Editors made earlier are not merged with this one: the last commit overwrites the
          // whole file.
          changed = new JSONObject(values.toString());
        }
        catch (JSONException e)
        {
          throw new IllegalStateException(e);
        }
      }

      private Editor put(String key, Object value)
      {
        try
        {
          changed.put(key, value);
        }
        catch (JSONException e)
        {
          throw new IllegalArgumentException(e);
        }
        return this;
      }

      /**
       * A null value removes the key instead of storing a JSON null.
       */
      @Override public Editor putString(String key, String value) { return value == null ? remove(key) : put(key, value); }
      @Override public Editor putBoolean(String key, boolean value) { return put(key, value); }

      @Override
      public Editor remove(String key)
      {
        changed.remove(key);
        return this;
      }

      @Override
      public boolean commit()
      {
        File dir = file.getParentFile();
        // If the folder is missing and can't be made, commit returns false and reads keep the old
        // values.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs())
        {
          return false;
        }
        // The whole object is written over the file each time, not only the keys that changed.
        try (FileOutputStream out = new FileOutputStream(file))
        {
          out.write(changed.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
          return false;
        }
        // Reads switch to the new values only after the write has finished without an IOException.
        values = changed;
        return true;
      }

      @Override public Editor putStringSet(String key, Set<String> values) { throw new UnsupportedOperationException(); }
      @Override public Editor putInt(String key, int value) { throw new UnsupportedOperationException(); }
      @Override public Editor putLong(String key, long value) { throw new UnsupportedOperationException(); }
      @Override public Editor putFloat(String key, float value) { throw new UnsupportedOperationException(); }
      @Override public Editor clear() { throw new UnsupportedOperationException(); }
      @Override public void apply() { throw new UnsupportedOperationException(); }
    }
  }
}
