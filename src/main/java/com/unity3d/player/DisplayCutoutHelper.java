/*
 * Picks the window's display cutout mode for an activity, only when PIE_SUPPORT is set, and writes
 * it onto the window's attributes. The mode starts as DEFAULT, becomes ALWAYS under
 * VANILLA_ICE_CREAM_SUPPORT, and otherwise depends on the "unity.render-outside-safearea" manifest
 * meta-data flag.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

abstract class DisplayCutoutHelper
{
	public static void applyCutoutMode(Activity activity) {
		// Returns with no change, because the chosen mode is stored on the window.
		if (activity == null || activity.getWindow() == null) {
			return;
		}
		
		if (PlatformSupport.PIE_SUPPORT) {
			int cutoutSetting = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
			// This branch takes precedence and sets ALWAYS without reading the manifest flag.
			if (PlatformSupport.VANILLA_ICE_CREAM_SUPPORT) {
				cutoutSetting = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
			} else if (PlatformSupport.RED_VELVET_CAKE_SUPPORT) {
				boolean _renderOutsideSafearea = false;
				// Any failure here, including a null meta-data bundle, leaves the flag false, so
				// the mode stays DEFAULT.
				try {
					ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					if (appInfo != null) {
						_renderOutsideSafearea = appInfo.metaData.getBoolean("unity.render-outside-safearea");
					}
				} catch (Exception ignored) {
				}
				if (_renderOutsideSafearea) {
					@SuppressLint("InlinedApi") int _always = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS;
					cutoutSetting = _always;
				}
			} else {
				// Reads the same flag as above, but here true selects SHORT_EDGES rather than
				// ALWAYS.
				boolean _renderOutsideSafearea = false;
				try {
					ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
					if (appInfo != null) {
						_renderOutsideSafearea = appInfo.metaData.getBoolean("unity.render-outside-safearea");
					}
				} catch (Exception ignored) {
				}
				if (_renderOutsideSafearea) {
					int _shortEdges = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					cutoutSetting = _shortEdges;
				}
			}
			activity.getWindow().getAttributes().layoutInDisplayCutoutMode = cutoutSetting;
		}
	}
}
