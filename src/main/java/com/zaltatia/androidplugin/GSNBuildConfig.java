package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Provides the BuildConfig.DEBUG value for libraries that can not generate it on their own
 */
public final class GSNBuildConfig
{
  public static boolean DEBUG = false;
  
  public static void setDebugFlag(Context context)
  {
    try
    {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      
      GSNBuildConfig.DEBUG = ai.metaData != null && ai.metaData.getBoolean("com.zaltatia.dev");
    }
    catch (PackageManager.NameNotFoundException e)
    {
      //we shouldn't get here..
    }
  }
 
  /**
   * The Gigya API key, from the manifest meta-data.
   */
  public static String getGigyaKey(Context context)
  {
    return readKey(context, "com.zaltatia.gigya.key");
  }

  private static String readKey(Context context, String key)
  {
    try
    {
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      
      return ai.metaData != null ? ai.metaData.getString(key) : null;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      return null;
    }
  }
}
