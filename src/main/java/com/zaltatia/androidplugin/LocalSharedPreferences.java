/*
 * Wraps one named Android SharedPreferences file, opened in private mode, behind the
 * ISharedPreferences interface. Each method gets the file again through the context instead of
 * caching it, and every write opens its own editor and commits synchronously. Failures in writes
 * and in string reads are logged through LogHelpers rather than thrown. A null string value
 * deletes its key.
 */
package com.zaltatia.androidplugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Map;

public class LocalSharedPreferences implements ISharedPreferences {
	protected final Context context;
	protected final String preferencesFileName;
	
	public LocalSharedPreferences(Context context, String preferencesFileName) {
		this.context = context;
		this.preferencesFileName = preferencesFileName;
	}
	
    /**
     * Protected and not final, so a subclass can supply a different preferences object; every
     * method below goes through this call.
     */
    protected SharedPreferences getGsnSharedPreferences() {
    	return context.getSharedPreferences(preferencesFileName, Context.MODE_PRIVATE);
    }

    @Override
    public boolean contains(String key) {
    	SharedPreferences prefs = getGsnSharedPreferences();
    	return prefs.contains(key);
    }
    
    /**
     * Unlike the string getter, this lets exceptions reach the caller. defaultValue is returned
     * when the key is absent.
     */
    @Override
    public final Boolean getSharedPreferenceAsBoolean(String key, Boolean defaultValue) throws Exception {
    	SharedPreferences prefs = getGsnSharedPreferences();
    	return prefs.getBoolean(key, defaultValue);
    }
    
    /**
     * Returns null both when the key is absent and when the lookup throws, for example because the
     * stored value is not a string.
     */
    @Override
    public final String getSharedPreferenceAsString(String key) {
    	String result = null;
    	try {
    		SharedPreferences prefs = getGsnSharedPreferences();
    		result = prefs.getString(key, null);
    	}
    	catch(Exception ex) {
    		LogHelpers.logError(ex);
    	}
    	
    	return result;
    }

    /**
     * All entries share one editor and one commit, so they are written together. A null value
     * removes that key instead of storing it, and an empty map still commits with no changes.
     */
    @Override
    public final void addSharedPreferences(Map<String, String> valuesToAdd) {
    	try {
    		SharedPreferences prefs = getGsnSharedPreferences();
    		Editor prefEditor = prefs.edit();
    		
    		for(String key : valuesToAdd.keySet()) {
    			if(valuesToAdd.get(key) != null) {
    				prefEditor.putString(key, valuesToAdd.get(key));
    			}
    			else {
    				prefEditor.remove(key);
    			}
    		}
    		
    		prefEditor.commit();
    	}
    	catch(Exception ex) {
    		LogHelpers.logError("Removing shared preference", ex);
    	}
    }
    
    @Override
    public final void removeSharedPreference(String key) {
    	try {
    		SharedPreferences prefs = getGsnSharedPreferences();
    		Editor prefEditor = prefs.edit();
    		prefEditor.remove(key);
    		prefEditor.commit();
    	}
    	catch(Exception ex) {
    		LogHelpers.logError("Removing shared preference", ex);
    	}
    }

    @Override
    public final void addSharedPreference(String key, Boolean value) {
    	try {
    		SharedPreferences prefs = getGsnSharedPreferences();
    		Editor prefEditor = prefs.edit();
    		prefEditor.putBoolean(key, value);
    		prefEditor.commit();
    	}
    	catch(Exception ex) {
    		LogHelpers.logError("Removing shared preference", ex);
    	}
    }
    
    /**
     * A null value removes the key, so afterwards contains reports false rather than finding a
     * stored null.
     */
    @Override
    public final void addSharedPreference(String key, String value) {
    	try {
    		SharedPreferences prefs = getGsnSharedPreferences();
    		Editor prefEditor = prefs.edit();
    		if(value != null) {
    			prefEditor.putString(key, value);
    		}
    		else {
    			prefEditor.remove(key);
    		}
    		
    		prefEditor.commit();
    	}
    	catch(Exception ex) {
    		LogHelpers.logError("Removing shared preference", ex);
    	}
    }
}
