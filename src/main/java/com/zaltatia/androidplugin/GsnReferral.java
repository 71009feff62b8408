/*
 * Stores who referred the install and when. Each received broadcast's referrer extra becomes who,
 * and the current UTC time becomes when; both go to GsnData.
 */
package com.zaltatia.androidplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Receives the install referrer broadcast and stores the referral information
 */
public class GsnReferral extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    try
    {
      //obtain "who" from referrer and attach current time as "when"
      GsnData.getInstance(context).setReferrerInfo(intent.getStringExtra("referrer"), getUploadedWhen());
    }
    catch (Exception e)
    {
      LogHelpers.logError(e);
    }
  }
  
  public static String getUploadedWhen()
  {
    String datetime = null;
    
    try
    {
      // Locale.US keeps digits and layout the same on every device locale; the output is
      // year-month-day, then hours, minutes and seconds on a 24-hour clock.
      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      
      simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      
      datetime = simpleDateFormat.format(new Date());
    }
    catch (Exception e)
    {
      LogHelpers.logError(e);
    }
    
    // Stays null if formatting failed, and that null is then saved as the referral time.
    return datetime;
  }
}
