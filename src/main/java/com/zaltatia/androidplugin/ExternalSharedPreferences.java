/*
 * Keeps the same preferences as LocalSharedPreferences, but in a file under the public Pictures
 * folder on external storage, by overriding only the method that supplies the SharedPreferences.
 */
package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.zaltatia.androidplugin.utils.GsnSharedPreferences;

import java.io.File;

public class ExternalSharedPreferences extends LocalSharedPreferences
{
  public ExternalSharedPreferences(Context context, String preferencesFileName)
  {
    super(context, preferencesFileName);
  }
  
  @Override
  protected SharedPreferences getGsnSharedPreferences()
  {
    File externalStorageFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // The leading dot hides the file in directory listings; for example, prefs becomes .prefs.
    return new GsnSharedPreferences(externalStorageFolder.getPath()).getSharedPreferences("." + this.preferencesFileName, Context.MODE_PRIVATE);
  }
}
