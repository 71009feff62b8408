/*
 * Gathers a flat map of device, locale, screen, build, advertising and identifier details for the
 * running app, and can render it as JSON through UnityHelpers. getSystemInfo fills the map through
 * addSystemInfo, which drops null values. It then picks device_id from the serial, the Android ID
 * or the install ID, in that order. Last, it derives guest-mode data seeded from that device_id.
 * Several lookups catch their own exceptions, log them and return null or false, so a source that
 * fails only leaves its key out; install ID and guest-mode state come from GsnData.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings.Secure;
import android.view.Display;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SystemInfo {    
	private static final String PlatformInfoKey_IsLimitAdTrackingEnabled = "limitAdTrackingEnabled";
	private static final String PlatformInfoKey_AdvertisingID = "googleAdId";
	private static final String PlatformInfoKey_Language = "language";
	private static final String PlatformInfoKey_Country = "country";
	private static final String PlatformInfoKey_Device = "device";
	private static final String PlatformInfoKey_Model = "model";
	private static final String PlatformInfoKey_Platform = "platform";
	private static final String FacebookAttributionId = "facebookAttrId";
	
	private static final String PlatformInfoKey_TimeZone = "timezone";
	private static final String PlatformInfoKey_GmtOffset = "gmtOffset";
	
	private static final String PlatformInfoKey_DeviceId = "device_id";
    private static final String PlatformInfoKey_DeviceIdType = "device_id_type";
	
	/**
	 * Runs the full collection on every call, including both advertising lookups and the
	 * guest-mode seed check, then converts the map.
	 */
	public static String getSystemInfoJson(Activity activity) {
		Map<String, Object> systemInfo = getSystemInfo(activity);
		return UnityHelpers.toJson(systemInfo).toString();
	}

    /**
     * Looks up a value by a slash-separated path through nested maps, so "a/b/c" reads
     * map[a][b][c], and a path without '/' is a plain get. If a step is missing or is not a Map,
     * the cast fails or current becomes null, and the result is null.
     */
    @SuppressWarnings({"unchecked","rawtypes"})
    private static Object getValueAtPath(Map<String, Object> map, String path) {
           
           if(path.indexOf('/') != -1) {
                  String[] components = path.split("/");
                  String leaf = components[components.length - 1];
                  Map<String, Object> current = map;
                  
                  for(int i = 0; current != null && i < components.length - 1; ++i) {
                        Object nextCurrent = null;
                        try {
                               nextCurrent = current.get(components[i]);
                               current = (Map)nextCurrent;
                        }
                        catch(ClassCastException e) {
                               current = null;
                               break;
                        }
                  }

                  map = current;
                  path = leaf;
           }

           return (map != null) ? map.get(path) : null;
    }

    /**
     * Stores the value only when it is non-null, so a key that is present always holds a non-null
     * value. The value is returned unchanged.
     */
    private static Object addSystemInfo(Map<String, Object> map, String key, Object value) {
        if (value != null)
            map.put(key, value);
        return value;
    }

	/**
	 * setDebugFlag is called before any of the lookups below that log.
	 */
	public static Map<String, Object> getSystemInfo(Activity activity) {
		GSNBuildConfig.setDebugFlag(activity);
		
		Map<String, Object> platformInformation = new HashMap<String, Object> ();
        addSystemInfo(platformInformation, PlatformInfoKey_Platform, "android");
        addSystemInfo(platformInformation, "installId", GetInstallationId(activity));
        addSystemInfo(platformInformation, "packageName", activity.getPackageName());
        addSystemInfo(platformInformation, "bundleId", activity.getPackageName());
        
        String model = Build.MODEL;
        addSystemInfo(platformInformation, PlatformInfoKey_Device, model);
        // "model" holds the tablet or phone class from the screen layout size, while "device"
        // holds Build.MODEL.
        addSystemInfo(platformInformation, PlatformInfoKey_Model, isScreenLarge(activity) ? "tablet" : "phone");

        addSystemInfo(platformInformation, "operating_system", Build.VERSION.RELEASE);
        addSystemInfo(platformInformation, "userAgent", "Android " + model + " " + Build.HARDWARE + " " + Locale.getDefault().getDisplayName());

        getBestScreenSize(activity, platformInformation);
        getLocaleInfo(activity, platformInformation);
        addSystemInfo(platformInformation, "system", getAndroidBuildInfo());

        addSystemInfo(platformInformation, FacebookAttributionId, getFacebookAttributionId(activity));

        addSystemInfo(platformInformation, "serialId", getSerialId());
        // The ID and the limit flag each make their own separate Play services lookup.
        addSystemInfo(platformInformation, PlatformInfoKey_AdvertisingID, getAdvertisingID(activity));
        addSystemInfo(platformInformation, "amazonAdId", getAmazonAdvertisingID(activity));
        addSystemInfo(platformInformation, PlatformInfoKey_IsLimitAdTrackingEnabled, isLimitAdTrackingEnabled(activity));
        addSystemInfo(platformInformation, "amazonLimitAdTrackingEnabled", isAmazonLimitAdTrackingEnabled(activity));
        addSystemInfo(platformInformation, "androidId", getAndroidId(activity));

        // Set device_id
        if (platformInformation.containsKey("serialId") && platformInformation.get("serialId").toString().length() != 0) {
            // Serial wins when present and non-empty. Since addSystemInfo never stores null,
            // containsKey together with the length check means a real non-empty value.
            platformInformation.put(PlatformInfoKey_DeviceId, platformInformation.get("serialId"));
            platformInformation.put(PlatformInfoKey_DeviceIdType, "serialId");
        }
        else if (platformInformation.containsKey("androidId") && platformInformation.get("androidId").toString().length() != 0) {
            platformInformation.put(PlatformInfoKey_DeviceId, platformInformation.get("androidId"));
            platformInformation.put(PlatformInfoKey_DeviceIdType, "androidId");
        }
        else
        {
            // The fallback uses put directly, so device_id is set even when the install ID is
            // null. The guest-mode step reads it back through getValueAtPath.
            platformInformation.put(PlatformInfoKey_DeviceId, platformInformation.get("installId"));
            platformInformation.put(PlatformInfoKey_DeviceIdType, "installId");
        }
       
        // Will generate temporary guest mode seed if it has never been set
        addSystemInfo(platformInformation, "guestMode", getGuestModeInfo(activity, null, (String)getValueAtPath(platformInformation, PlatformInfoKey_DeviceId)));
        addSystemInfo(platformInformation, "isJailBroken", DeviceIsRooted.isDeviceRooted());
        
		return platformInformation;
	}

	/**
	 * Returns null when the Play services lookup throws for any reason; the failure is logged at
	 * info level.
	 */
	private static String getAdvertisingID(Activity activity) {
		String AdID = null;
        try {
            AdID = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        }
        catch (Exception ex) {
        	LogHelpers.logInfo("Error retrieving Advertising ID: " + ex);
        }
        return AdID;
    }
	
    /**
     * Reads the "advertising_id" secure setting; the result is null if the setting is absent or
     * the read throws.
     */
    private static String getAmazonAdvertisingID(Activity activity) {
       String AdID = null;
       try {
           AdID = Secure.getString(activity.getContentResolver(), "advertising_id");
       }
       catch (Exception ex) {
       	   LogHelpers.logInfo("Error retrieving Advertising ID: " + ex);
       }
       return AdID;
   }

    private static boolean isLimitAdTrackingEnabled(Activity activity) {
        boolean isLimit = false;
        try {
            isLimit = AdvertisingIdClient.getAdvertisingIdInfo(activity).isLimitAdTrackingEnabled();
        }
        catch (Exception ex) {
        	LogHelpers.logInfo("Error retrieving AdTrackingEnabled: " + ex);
        }

        return isLimit;
    }
    
    private static boolean isAmazonLimitAdTrackingEnabled(Activity activity) {
        boolean isLimit = false;
        try {
            // A missing setting gives the default 2, so only a stored 1 counts as limited. Values
            // 0, 2 or any other value give false.
            isLimit = Secure.getInt(activity.getContentResolver(), "limit_ad_tracking", 2) != 1 ? false : true;
        }
        catch (Exception ex) {
        	LogHelpers.logInfo("Error retrieving AdTrackingEnabled: " + ex);
        }

        return isLimit;
    }

	private static void getLocaleInfo(Activity activity, Map<String, Object> platformInformation) {
		Locale locale = activity.getResources().getConfiguration().locale;
		addSystemInfo(platformInformation, PlatformInfoKey_Language, locale.getLanguage());
		addSystemInfo(platformInformation, PlatformInfoKey_Country, locale.getCountry());
		
		addSystemInfo(platformInformation, PlatformInfoKey_TimeZone, TimeZone.getDefault().getDisplayName());
        // getRawOffset is in milliseconds and ignores daylight saving. Dividing by 1000 stores
        // seconds, so 3600000 becomes 3600.
        addSystemInfo(platformInformation, PlatformInfoKey_GmtOffset, TimeZone.getDefault().getRawOffset() / 1000);
	}

	/**
	 * Becomes the nested "system" map. "sdk" is stored as an Integer and the other entries as
	 * strings.
	 */
	private static Map<String, Object> getAndroidBuildInfo() {
	    Map<String, Object> androidPlatform = new HashMap<String, Object>();
	    addSystemInfo(androidPlatform, "version",  Build.VERSION.RELEASE);
	    addSystemInfo(androidPlatform, "name",  Build.PRODUCT);
	    addSystemInfo(androidPlatform, "cpu",  Build.CPU_ABI);
	    addSystemInfo(androidPlatform, "sdk",  Build.VERSION.SDK_INT);
	    addSystemInfo(androidPlatform, "fingerprint",  Build.FINGERPRINT);
	    addSystemInfo(androidPlatform, "hardware",  Build.HARDWARE);
	    addSystemInfo(androidPlatform, "manufacturer",  Build.MANUFACTURER);
        return androidPlatform;
    }

    private static void getBestScreenSize(Activity activity, Map<String, Object> screenMap) {
        Point size = new Point();
        Display display = activity.getWindowManager().getDefaultDisplay();

        // getRealSize reports the whole display in pixels, without subtracting window decorations.
        display.getRealSize(size);

        addSystemInfo(screenMap, "screenWidth", size.x);
        addSystemInfo(screenMap, "screenHeight", size.y);
    }

	private static boolean isLayoutSizeAtLeast(Configuration configuration, int size) {
	    // Masks screenLayout down to its size bits. An undefined size counts as not large;
	    // otherwise the size constants rise with size, so XLARGE also passes the LARGE test.
	    int cur = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    
	    if (cur == Configuration.SCREENLAYOUT_SIZE_UNDEFINED)
	        return false;
	    
	    return cur >= size;
    }

	@SuppressWarnings("deprecation")
	private static boolean isScreenLarge(Context context) {
	    Configuration config = context.getResources().getConfiguration();
        return isLayoutSizeAtLeast(config, Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

	private static String getSerialId() {
		String serialId = null;
		// A null serial, or the text "unknown" in any letter case, is treated as absent, so
		// serialId is left out of the map.
		if(Build.SERIAL != null && !"unknown".equalsIgnoreCase(Build.SERIAL)) {
			serialId = Build.SERIAL;
		}
			
		return serialId;
	}
	
	/**
	 * Returns a snapshot of the JVM heap in bytes as [max, total, free]. The three values are read
	 * one after another, not atomically.
	 */
	public static long[] getMemory() {
        Runtime info = Runtime.getRuntime();

        long maxMemory = info.maxMemory();
        long totalMemory = info.totalMemory();
        long freeMemory = info.freeMemory();
        
        long mem[] = new long[3];
        mem[0] = maxMemory;
        mem[1] = totalMemory;
        mem[2] = freeMemory;
        
        return mem;
    }

	private static String getAndroidId(Context context) {
        String androidId = null;
        try {
            // One fixed ID value and any ID shorter than 15 characters become null, so device_id
            // then falls through to the install ID.
            androidId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
            
            if (androidId != null) {
                if ("9774d56d682e549c".equals(androidId)) {
                    androidId = null;
                }
                else if (androidId.length() < 15) {
                    androidId = null;
                }
            }
        }
        catch (Exception ex) {
        	LogHelpers.logInfo("Error retrieving ANDROID_ID: " + ex);
        }
        return androidId;
    }

    private synchronized static String GetInstallationId(Context context) {        
        return GsnData.getInstance(context).getInstallId();
    }

    /**
     * Returns "enabled" (the inverse of the stored disabled flag) and "seed". When the stored seed
     * is missing or equals a fixed placeholder string, a given seed or a derived one takes its
     * place and is saved through setGuestModeSeed, so later calls reuse it.
     */
    @SuppressWarnings("static-access")
	private static Map<String, Object> getGuestModeInfo(Context context,
    		String seed,
    		String currentSeedValue)
    {
    	final String guestModeEnabledKey = "enabled";
    	final String guestModeSeedKey = "seed";

    	Map<String, Object> guestMode = new HashMap<String, Object>();
    	
    	try {
    		GsnData gsnData = GsnData.getInstance(context);

    		boolean guestModeEnabled = !gsnData.getGuestModeDisabled();
            String guestModeSeed = gsnData.getGuestModeSeed();

            addSystemInfo(guestMode, guestModeEnabledKey, guestModeEnabled);
            
            if ((guestModeSeed == null) || guestModeSeed.equals("02:00:00:00:00:00"))
            {
                if (seed == null)
                    seed = String.format("%X", JenkinsHash.getHash(currentSeedValue + new Date().toString()));
                
                // Example: with device_id X, the seed is the uppercase hex of the 64-bit hash of X
                // followed by the current Date text, so it depends on the call time. A negative
                // hash prints as its 64-bit two's-complement digits, and a null device_id adds the
                // text "null".
                gsnData.setGuestModeSeed(seed);
                guestModeSeed = seed;
            }
            
            addSystemInfo(guestMode, guestModeSeedKey, guestModeSeed);
    	}
    	catch (Exception ex) {
    		// The map is still returned after a failure, possibly holding only "enabled" or
    		// nothing.
    		LogHelpers.logError("Getting guest mode info", ex);
    	}
    	
    	return guestMode;
    }
    
    /**
     * Calls com.facebook.Settings.getAttributionId(ContentResolver) by reflection, with a null
     * receiver as for a static method, so that class is needed only at run time. Each caught
     * failure is logged and null is returned, which leaves the key out of the map.
     */
    private static String getFacebookAttributionId(Context context) {
        String ret = null;
        try {
            Class<?> facebookSettings = Class.forName( "com.facebook.Settings" );
            Method getAttributionId;
            getAttributionId = facebookSettings.getMethod( "getAttributionId", ContentResolver.class );
            ret = (String)getAttributionId.invoke(null, context.getContentResolver());
        } catch (ClassNotFoundException e) {
            LogHelpers.logError("Failed to load com.facebook.Settings", e);
        } catch (NoSuchMethodException e) {
            LogHelpers.logError("Failed to find getAttributionId()", e);
        } catch (IllegalArgumentException e) {
            LogHelpers.logError("getAttributionId failed", e);
        } catch (IllegalAccessException e) {
            LogHelpers.logError("getAttributionId failed", e);
        } catch (InvocationTargetException e) {
            LogHelpers.logError("getAttributionId failed", e);
        }

        return ret;
    }

}
