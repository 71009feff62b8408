/*
 * Builds a File from the given name inside the folder that getExternalFilesDir(null) returns for
 * the app's context, then tells whether that file exists or deletes it. Each call builds a new
 * File.
 */
package com.zaltatia.androidplugin.utils;

import com.cydero.unity.CyderoUnityApplication;

import java.io.File;

/**
 * Files in the app's private folder on external storage.
 */
public class FileUtils
{
  private static File getExternalStoragePrivateFile(String fileName)
  {
    return new File(CyderoUnityApplication.getContext().getExternalFilesDir(null), fileName);
  }

  public static boolean hasExternalStoragePrivateFile(String fileName)
  {
    return getExternalStoragePrivateFile(fileName).exists();
  }

  public static boolean deleteExternalStoragePrivateFile(String fileName)
  {
    return getExternalStoragePrivateFile(fileName).delete();
  }
}
