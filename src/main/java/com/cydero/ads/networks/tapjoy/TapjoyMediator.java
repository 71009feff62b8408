/*
 * Connects the Tapjoy SDK for a Unity-hosted app and forwards privacy settings, user ID and user
 * tag to it. init keeps the user ID and tag in static fields and registers one instance of this
 * class so Tapjoy hears about activity starts and stops. It then connects with the user ID, and on
 * success applies the stored tag and notifies the mediator listener. setMediatorEventsListener
 * must be called before init, because connect results are only reported when that listener is
 * non-null. createJsonString turns a Tapjoy error into the failure JSON that the offerwall
 * listener reports.
 */
package com.cydero.ads.networks.tapjoy;

import android.app.Activity;

import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IOfferWallEventsListener;
import com.cydero.ads.networks.AdFailureReason;
import com.cydero.ads.networks.tapjoy.offerwall.OfferwallTapjoyMediator;
import com.cydero.ads.utils.EmptyActivityLifecycleCallbacks;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJStatus;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;

import java.util.Hashtable;

/**
 * Its only state is the shared static fields, and its instance exists only to receive the two
 * activity lifecycle callbacks overridden below.
 */
public class TapjoyMediator extends EmptyActivityLifecycleCallbacks {

    /**
     * The user ID and tag are kept here so the connect callback can apply the tag after an
     * asynchronous connect completes.
     */
    private static String userId;
    private static String userTag;
    private static IMediatorEventsListener tapjoyEventsListener;
    private static TapjoyMediator activityTracker;

    /**
     * Needs UnityPlayer.currentActivity to be non-null; any exception thrown while setting up,
     * including a NullPointerException from a missing activity, is reported as an initialization
     * failure.
     */
    public static void init(String key, String userId, String userTag){
        try {

            TapjoyMediator.userId = userId;
            TapjoyMediator.userTag = userTag;

            // Tapjoy hears of each activity start and stop from here on.
            if (activityTracker == null) {
                // The null check keeps a repeated init from registering a second lifecycle
                // tracker, although each call still starts a new connect.
                activityTracker = new TapjoyMediator();
                UnityPlayer.currentActivity.getApplication().registerActivityLifecycleCallbacks(activityTracker);
            }

            Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
            // Hashtable does not accept null values, so a null userId throws here and the catch
            // below reports it as an initialization failure.
            connectFlags.put("TJC_OPTION_USER_ID", TapjoyMediator.userId);

            Tapjoy.connect(UnityPlayer.currentActivity, key, connectFlags, new TJConnectListener() {
                @Override
                public void onConnectSuccess() {
                    // Reads the static field when the callback runs, so the tag set most recently
                    // before success is the one applied.
                    TapjoyMediator.setUserTag(TapjoyMediator.userTag);
                    if (tapjoyEventsListener != null)
                        tapjoyEventsListener.OnInitializationSucceeded();
                }
                @Override
                public void onConnectFailure(int errorCode, String errorMessage) {
                    // Only the numeric code reaches the listener; errorMessage is dropped.
                    String message = String.format("Tapjoy.connect errorCode: %d", errorCode);
                    if (tapjoyEventsListener != null)
                        tapjoyEventsListener.OnInitializationFailure(message);
                }
            });
        } catch (Exception e) {
            if (tapjoyEventsListener != null)
                tapjoyEventsListener.OnInitializationFailure(e.getMessage());
        }

    }


    public static void setDataSharingConsentStatus(String consentString){
        Tapjoy.getPrivacyPolicy().setUSPrivacy(consentString);
    }

    public static void setGdprConsentStatus(boolean gdprConsent){
        // Maps the boolean onto Tapjoy's TJStatus values.
        Tapjoy.getPrivacyPolicy().setUserConsent(gdprConsent?TJStatus.TRUE:TJStatus.FALSE);
    }

    public static void setIsAgeRestricted(boolean isAgeRestricted) {

        Tapjoy.getPrivacyPolicy().setBelowConsentAge(isAgeRestricted?TJStatus.TRUE:TJStatus.FALSE);
        // An age-restricted user is also opted out of the advertising ID, which needs the current
        // Unity activity.
        Tapjoy.optOutAdvertisingID(UnityPlayer.currentActivity,isAgeRestricted);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public static String createJsonString(TJError error) {

        // A null error gives an empty detail; otherwise the detail is "code: message", so code 5
        // with message "timeout" becomes "5: timeout".
        return AdFailureReason.createJsonString(getFailureReason(error) , error == null ? "" : error.code +": "+error.message);
    }

    private static AdFailureReason getFailureReason(TJError error) {

        if (error == null)
            return AdFailureReason.UNSPECIFIED;

        return AdFailureReason.UNSPECIFIED;
    }

    public static void setUserId(String userId) {
        TapjoyMediator.userId = userId;
        Tapjoy.setUserID(userId,null);
    }

    public static void setUserTag(String userTag) {
        TapjoyMediator.userTag = userTag;
        // Clearing first leaves exactly this one tag on the user, replacing any earlier tag.
        Tapjoy.clearUserTags();
        Tapjoy.addUserTag(userTag);
    }

    public static void setMediatorEventsListener(IMediatorEventsListener listener) {
        tapjoyEventsListener = listener;
    }

    public static void setOfferWallEventsListener(IOfferWallEventsListener listener) {
        // OfferwallTapjoyMediator hands this listener to each placement when it is loaded, so set
        // it before loadOfferWall.
        OfferwallTapjoyMediator.setOfferWallEventsListener(listener);
    }
}
