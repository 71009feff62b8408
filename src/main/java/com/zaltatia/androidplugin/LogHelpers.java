/*
 * Thin wrappers over android.util.Log that use one fixed tag and write nothing unless
 * GSNBuildConfig.DEBUG is set. Errors are covered too, because the error helpers go through e(),
 * which makes the same check. The Object overloads print "null" for a null message, and the error
 * helpers add an "Error: " prefix, except the Object overload.
 */
package com.zaltatia.androidplugin;

import android.util.Log;

public class LogHelpers {
	public static final String GsnAndroidTag = "GSN Android";

	public static void logDebug(String message) {
		if (GSNBuildConfig.DEBUG) {
			Log.d(GsnAndroidTag, message);
		}
	}

	public static void logDebug(Object message) {
		if (GSNBuildConfig.DEBUG) {
			Log.d(GsnAndroidTag, message != null ? message.toString() : "null");
		}
	}

	public static void logInfo(String message) {
		if (GSNBuildConfig.DEBUG) {
			Log.i(GsnAndroidTag, message);
		}
	}

	public static void logInfo(Object message) {
		if (GSNBuildConfig.DEBUG) {
			Log.i(GsnAndroidTag, message != null ? message.toString() : "null");
		}
	}
	
	public static void logError(String message) { 
		e(GsnAndroidTag, "Error: " + message); 
	}
	
	/**
	 * A null exception fails here when toString is called on it.
	 */
	public static void logError(Exception exception) { 
		e(GsnAndroidTag, "Error: " + exception.toString()); 
	}
	
	public static void logError(String message, Exception ex) { 
		e(GsnAndroidTag, "Error: " + message + ": " + ex.toString()); 
	}
	
	public static void logError(Object message) {
		e(
				GsnAndroidTag,
				message != null ? message.toString() : "null");
	}
	
	/**
	 * w and e take a tag from the caller, unlike the helpers above.
	 */
	public static void w(String tag, String message, Exception ex) {
		if (GSNBuildConfig.DEBUG)
			Log.w(tag, message, ex);
	}
	
	public static void w(String tag, String message) {
		if (GSNBuildConfig.DEBUG)
			Log.w(tag, message);
	}
	
	public static void e(String tag, String message, Exception ex) {
		if (GSNBuildConfig.DEBUG)
			Log.e(tag, message, ex);
	}
	
	public static void e(String tag, String message) {
		if (GSNBuildConfig.DEBUG)
			Log.e(tag, message);
	}
}
