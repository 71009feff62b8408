package com.zaltatia.androidplugin;

import android.content.Context;

import com.zaltatia.androidplugin.utils.FileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Manages retrieval and update of information that is available to the application and related processes
 */
public class GsnData
{
  private static final String PREF_INSTALL_ID = "PREF_INSTALL_ID";
  private static final String GsnSharedPreferences = "GsnSharedPreferences";
  private static final String LegacyGuestModeFileName = ".arrow.png";
  
  private static GsnData instance = null;
  private final Context context;
  
  private GsnData(Context context)
  {
    if (context == null)
    {
      throw new IllegalArgumentException("Context cannot be null");
    }
    
    this.context = context;
  }
  
  /**
   * Creates an instance
   * 
   * @param context Needed to access the preference files
   */
  public static GsnData getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new GsnData(context);
    }
    
    return instance;
  }
  
  /**
   * @return the install id (UUID)
   */
  public String getInstallId()
  {
    String installId = null;
    
    try
    {
     //try to read the install id from local and external folders
      installId = getSharedPreferenceAsString(PREF_INSTALL_ID);
      
      //if install id hasn't been set then..
      if (installId == null)
      {
        //generate it
        installId = UUID.randomUUID().toString();
        
        //and save it
        this.addSharedPreference(PREF_INSTALL_ID, installId);
      }
    }
    catch (Exception e)
    {
      LogHelpers.logError("Getting/creating install id", e);
      installId = null;
    }
    
    return installId;
  }
  
  /**
   * @return Referrer string of the install
   */
  public String getReferrerWho()
  {
    return this.getSharedPreferenceAsString("referrer.who");
  }
  
  /**
   * Date time on which the referral was first observed to exist
   */
  public String getReferrerWhen()
  {
    return this.getSharedPreferenceAsString("referrer.when");
  }
  
  /**
   * @return Seed for random number generator used to generate GSN guest mode user id
   */
  public String getGuestModeSeed()
  {
    return this.getSharedPreferenceAsString("guest.mode.seed");
  }
  
  /**
   * Adds guest mode seed value
   * 
   * @param seed Seed used to generate repeatable guest mode user id's
   */
  public void setGuestModeSeed(String seed)
  {
    this.addSharedPreference("guest.mode.seed", seed);
  }
  
  public Boolean getUpgradeBonus3xAwarded()
  {
    return this.getSharedPreferenceAsBoolean("upgradeBonus3xAwarded", false);
  }
  
  public void setUpgradeBonus3xAwarded(boolean isAwarded)
  {
    this.addSharedPreference("upgradeBonus3xAwarded", isAwarded);
  }
  
  /**
   * @return true if the guest mode is disabled
   */
  public Boolean getGuestModeDisabled()
  {
    boolean disabled = this.getSharedPreferenceAsBoolean("guest.mode.disabled", false);
    
    //If we don't find info in preferences look for legacy 'disabled' file.
    if (!disabled)
    {
      try
      {
        disabled = FileUtils.hasExternalStoragePrivateFile(LegacyGuestModeFileName);
      }
      catch (Exception ignore)
      {
      }
    }
    
    return disabled;
  }
  
  /**
   * Disables (or enables) guest mode
   * 
   * @param disabled Indicates whether guest mode must be disabled.
   */
  public void setGuestModeDisabled(boolean disabled)
  {
    this.addSharedPreference("guest.mode.disabled", disabled);

    //In the past guest mode would check for a file to have been set in the device if it had to be disabled, if that is the case, remove the file to re-enable guest mode.
    if (!disabled)
    {
      try
      {
        FileUtils.deleteExternalStoragePrivateFile(LegacyGuestModeFileName);
      }
      catch (Exception e)
      {
        // if for any reason we can't delete legacy file
        // there's nothing else to do here.
      }
    }
  }
  
  /**
   * @return Referrer who and when information as a Map
   */
  public Map<String, String> getReferrerInfo()
  {
    Map<String, String> referrerInfo = new HashMap<String, String>();
    
    referrerInfo.put("referrer.who", this.getReferrerWho());
    referrerInfo.put("referrer.when", this.getReferrerWhen());
    
    return referrerInfo;
  }
  
  /**
   * Saves referrer information to shared preferences
   * 
   * @param who String identifying referral source
   * @param when Date when referral was received
   */
  public void setReferrerInfo(String who, String when)
  {
    try
    {
      Map<String, String> sharedPrefs = new HashMap<String, String>();
      
      sharedPrefs.put("referrer.who", who);
      sharedPrefs.put("referrer.when", when);
      
      this.addSharedPreferences(sharedPrefs);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Saving referrer information", e);
    }
  }
  
  private final Boolean getSharedPreferenceAsBoolean(String key, Boolean defaultValue)
  {
    boolean foundExternal = false;
    
    Boolean value = false;
    
    try
    {
      ExternalSharedPreferences esp = new ExternalSharedPreferences(this.context, GsnSharedPreferences);
      
      if (esp.contains(key))
      {
        foundExternal = true;
        value = esp.getSharedPreferenceAsBoolean(key, defaultValue);
      }
    }
    catch (Exception e)
    {
      LogHelpers.logError("Reading external boolean preference", e);
    }
    
    if (!foundExternal)
    {
      LocalSharedPreferences lsp = new LocalSharedPreferences(this.context, GsnSharedPreferences);
      
      try
      {
        value = lsp.getSharedPreferenceAsBoolean(key, defaultValue);
      }
      catch (Exception e)
      {
        LogHelpers.logError("Reading local boolean preference", e);
      }
    }
    
    return value;
  
  }
  
  private final String getSharedPreferenceAsString(String key)
  {
    String value = null;
    /**
     * Try to get the value from the external storage first
     */
    try
    {
      value = new ExternalSharedPreferences(this.context, GsnSharedPreferences).getSharedPreferenceAsString(key);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Reading external string preference", e);
    }
    
    /**
     * If no value is found, try from local storage
     */
    if (value == null)
    {
      try
      {
        value = new LocalSharedPreferences(this.context, GsnSharedPreferences).getSharedPreferenceAsString(key);
      }
      catch (Exception e)
      {
        LogHelpers.logError("Reading local string preference", e);
      }
    }
    
    return value;
  }
  
  private final void addSharedPreferences(Map<String, String> sharedPreferences)
  {
    try
    {
      new LocalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreferences(sharedPreferences);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Storing local preferences", e);
    }
    
    try
    {
      new ExternalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreferences(sharedPreferences);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Storing external preferences", e);
    }
  }
  
  private final void removeSharedPreference(String key)
  {
    try
    {
      new LocalSharedPreferences(this.context, GsnSharedPreferences).removeSharedPreference(key);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Removing local preference", e);
    }
    
    try
    {
      new ExternalSharedPreferences(this.context, GsnSharedPreferences).removeSharedPreference(key);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Removing external preference", e);
    }
  }
  
  private final void addSharedPreference(String key, Boolean value)
  {
    try
    {
      new LocalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreference(key, value);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Adding boolean local preference", e);
    }
    
    try
    {
      new ExternalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreference(key, value);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Adding boolean external preference", e);
    }
  }
  
  private final void addSharedPreference(String key, String value)
  {
    try
    {
      new LocalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreference(key, value);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Adding string local preference", e);
    }
    
    try
    {
      new ExternalSharedPreferences(this.context, GsnSharedPreferences).addSharedPreference(key, value);
    }
    catch (Exception e)
    {
      LogHelpers.logError("Adding string external preference", e);
    }
  }
}
