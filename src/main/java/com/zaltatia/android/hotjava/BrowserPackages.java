/*
 * Builds a comma-separated list of the installed browsers, each given as package name and version.
 * getBrowserPackageNames asks the PackageManager which activities can view an http URL.
 * getBrowserVersions collapses those package names into a map, then fills in each version by
 * scanning every installed package. Both methods catch any exception, log it and return whatever
 * they had built up to that point.
 */
package com.zaltatia.android.hotjava;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.cydero.unity.CyderoUnityApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowserPackages
{
  public static String getBrowserVersions()
  {
    String foundBrowserVersions = "";
    
    try
    {
      Map<String, String> browserPackageToVersionMap = new HashMap<String, String>();
      
      Context ctx = CyderoUnityApplication.getContext();
      
      List<String> browserPackageNames = BrowserPackages.getBrowserPackageNames(ctx);
      
      // Get name of every installed browser
      // Sift it to as only one instance to any browser or none.
      for (String browserPackageName : browserPackageNames)
      {
        // Keying by package name collapses duplicates, so a package with several matching
        // activities appears once; its version stays empty if no installed package matches it
        // below.
        browserPackageToVersionMap.put(browserPackageName, "");
      }
      
      PackageManager pm = ctx.getPackageManager();
      
      // Find versions installed browsers
      for (PackageInfo packageInfo : pm.getInstalledPackages(0))
      {
        if (packageInfo.packageName != null &&
            browserPackageToVersionMap.containsKey(packageInfo.packageName))
        {
          // A null versionName is stored as an empty string, so that entry ends with nothing after
          // the colon.
          String version = packageInfo.versionName != null ? packageInfo.versionName : "";
          
          browserPackageToVersionMap.put(packageInfo.packageName, version);
        }
      }
      
      // The output format is a comma delimited string of [google.com.android.browser:1.2.3, ...]
      int browserNum = 0;
      
      // HashMap iteration order is unspecified, so the order of browsers in the output can differ
      // between devices.
      for (Map.Entry<String, String> browserPackage : browserPackageToVersionMap.entrySet())
      {
        String browserPackageName = browserPackage.getKey();
        String browserVersion = browserPackage.getValue();
        
        // The comma goes before every entry but the first: two browsers give a:1.0,b:2.0, and no
        // browsers give an empty string.
        if (browserNum > 0)
        {
          foundBrowserVersions += ",";
        }
        
        foundBrowserVersions = foundBrowserVersions + browserPackageName + ":" + browserVersion;
        
        browserNum++;
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      
      Log.e("BrowserPackages getBrowserVersions ", ex.getMessage());
    }
    
    Log.d("BrowserPackages", "found: " + foundBrowserVersions);
    
    return foundBrowserVersions;
  }
  
  public static List<String> getBrowserPackageNames(Context ctx)
  {
    List<String> browserPackages = new ArrayList<String>();
    
    try
    {
      Intent newBrowserIntent = new Intent(Intent.ACTION_VIEW);
      
      // Any activity that can open a plain http URL counts as a browser; the host is only a sample
      // address.
      newBrowserIntent.setData(Uri.parse("http://www.google.com"));
      
      PackageManager pm = ctx.getPackageManager();
      
      // MATCH_ALL returns every matching activity, not only default ones, so browsers that are not
      // set as default are included too.
      List<ResolveInfo> list = pm.queryIntentActivities(newBrowserIntent, PackageManager.MATCH_ALL);
      
      for (ResolveInfo rInfo : list)
      {
        browserPackages.add(rInfo.activityInfo.packageName);
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      
      Log.e("BrowserPackages getListOfBrowser ", ex.getMessage());
    }
    
    return browserPackages;
  }
}
