/*
 * Runs a Gigya social login for a Unity game and sends the result to a named Unity object as a
 * message. The static entry points move to the activity's UI thread and get the lazily created
 * singleton. The singleton creates its GSAPI once, using the key from GSNBuildConfig, then calls
 * login with a provider parameter. For each login response, LoginGSResponseListener picks one of
 * three Unity methods (success, failed or cancelled) and sends a JSON payload with it. The success
 * payload combines profile fields from the response, session credentials and the API key. Logout
 * uses the same GSAPI and does nothing until a login has created it.
 */
package com.zaltatia.androidplugin;

import android.app.Activity;
import android.content.Context;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSSession;
import com.gigya.socialize.android.GSAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class GigyaLogin
{

    /**
     * This inner class is created once per login call. It keeps the GSAPI so it can read the
     * session after a success, and the Unity object name so it knows where to send the result.
     */
    class LoginGSResponseListener implements GSResponseListener
    {
        private final GSAPI gsApi;
        private final String responder;

        public LoginGSResponseListener(final GSAPI gsApi, 
                                       final String responder)
        {
            this.gsApi = gsApi;
            this.responder = responder;
        }

        /**
         * Exactly one Unity message is sent per response. The message is sent outside the try, so
         * a thrown exception still produces a message, but with an error payload.
         */
        public void onGSResponse(final String method, 
                                 final GSResponse response, 
                                 final Object context)
        {
            LogHelpers.logDebug("In onGSResponse");
            // default to failed
            String responderMethod = "OnProviderLoginResponseFailed";
            String responseJson;
            try
            {
                // An error code of zero counts as success, and only then is the payload built from
                // the session.
                if (response.getErrorCode() == 0)
                {
                    responderMethod = "OnProviderLoginResponseSuccess";
                    
                    responseJson = buildResponseData(this.gsApi.getSession(), response).toString();
                }
                else
                {
                    // The code that equals GSCanceledByUser maps to the cancelled method. Every
                    // other nonzero code stays failed. In both cases Gigya's raw response text is
                    // sent as the payload.
                    if (response.getErrorCode() == GSCanceledByUser) {
                        responderMethod = "OnProviderLoginResponseCancelled";
                    }
                    responseJson = response.getResponseText();
                }
            }
            catch (final Exception ex)
            {
                // Any exception replaces the payload with a small JSON error. JSONObject.quote
                // escapes the exception text so the result stays valid JSON, e.g. {"errorCode":-1,
                // "errorMessage":"java.lang.NullPointerException"}.
                responseJson = "{\"errorCode\":-1, \"errorMessage\":" + JSONObject.quote(String.valueOf(ex)) + "}";
            }

            // The response data holds session secrets, so only the outcome is logged
            LogHelpers.logDebug("onGSResponse: " + responderMethod);
            UnityHelpers.sendMessage(this.responder,
                                     responderMethod,
                                     responseJson);
        }
        
        /**
         * Profile fields missing from the response default to the empty string, so those keys are
         * always present in the payload.
         */
        private final JSONObject buildResponseData(final GSSession session, 
                                                   final GSResponse response) throws JSONException {
            final JSONObject responseData = new JSONObject();
            
            // These fields come from the Gigya response
            responseData.put("username", response.getString("userName", ""));
            responseData.put("firstName", response.getString("firstName", ""));
            responseData.put("lastName", response.getString("lastName", ""));
            responseData.put("nickname", response.getString("nickname", ""));
            responseData.put("email", response.getString("email", ""));
            responseData.put("UID", response.getString("UID", ""));
            responseData.put("UIDSig", response.getString("UIDSig", ""));
            responseData.put("isSiteUID", response.getString("isSiteUID", ""));
            responseData.put("UIDSignature", response.getString("UIDSignature", ""));
            responseData.put("signatureTimestamp", response.getString("signatureTimestamp", ""));
            responseData.put("loginProvider", response.getString("loginProvider", ""));
            responseData.put("loginProviderUID", response.getString("loginProviderUID", ""));

            // These fields come from the Gigya session object
            responseData.put("secret", session.getSecret());
            responseData.put("accessToken", session.getAccessToken());
            responseData.put("expirationTime", session.getExpirationTime());
            
            //Also send through the gigya Key
            responseData.put("gigyaAPIKey", gigyaApiKey);
            
            return responseData;
        }
    }

    /**
     * Gmail login uses Gigya's "google" provider name.
     */
    static public void loginWithGmail(final Activity context, 
                                      final String responder)
    {
        gigyaLoginWithProvider(context, "google", responder);
    }

    static public void loginWithTwitter(final Activity context,
                                         final String responder)
    {
        gigyaLoginWithProvider(context, "twitter", responder);
    }

    static public void loginWithYahoo(final Activity context, 
                                       final String responder)
    {
        gigyaLoginWithProvider(context, "yahoo", responder);
    }

    static public void gigyaLoginWithProvider(final Activity activity,
                                              final String provider,
                                              final String responder)
    {
        System.out.println("Gigya Login with " + provider + " => Unity Responder is " + responder);
        // The login runs later on the UI thread, so this method returns before it starts. The
        // outcome arrives only as a Unity message or an error log.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                getInstance().loginWithProvider(activity, provider, responder);
            }
        });
    }

    static public void gigyaLogoutWithProvider(final Activity activity)
    {
        System.out.println("Gigya Logout => Unity Responder");
        activity.runOnUiThread(new Runnable() {
            public void run() {
                getInstance().logout();
            }
        });
    }

    public void logout()
    {
        // Returns null until a login has created the GSAPI, so a logout before any login does
        // nothing.
        GSAPI gigya = getGSApi();
        if (gigya != null)
            gigya.logout();
    }

    /**
     * Creates the GSAPI with double-checked locking on this instance, so only the first context is
     * used. It also sets the static gigyaApiKey, which buildResponseData later adds to the
     * payload.
     */
    private void CreateGSApi(final Context context)
    {
        if (gsApi == null) 
        {
            synchronized (this) 
            {
                if (gsApi == null) 
                {
                    gigyaApiKey = GSNBuildConfig.getGigyaKey(context);
                    gsApi = new GSAPI(gigyaApiKey, context);
                }
            }
        }
    }

    private GSAPI getGSApi() 
    {
        return gsApi;
    }

    /**
     * If creating the GSAPI throws, the error is only logged and no Unity message is sent. The
     * failure path in doGigyaLogin does send one.
     */
    private void loginWithProvider(final Context context,
                                   final String provider,
                                   final String responder)
    {
        LogHelpers.logDebug("Creating GSAPI");
        // Create the GSAPI object
        try 
        {
            CreateGSApi(context);
            loginWithProvider(provider, responder);
        } 
        catch (Exception ex) 
        {
            LogHelpers.logError("Error creating GSAPI: " + ex.getMessage());
        }
    }

    private void loginWithProvider(final String provider,
                                   final String responder) 
    {
        System.out.println("Performing Gigya Login with Provider");
        // Add the loginProvider parameter to the request
        final GSObject loginParams = new GSObject();
        // The provider name, such as "twitter", goes under the "provider" key of the login
        // request.
        loginParams.put("provider", provider);
        doGigyaLogin(loginParams, responder);
    }

    private void doGigyaLogin(final GSObject gsParams, final String responder) 
    {
        try 
        {
            LogHelpers.logDebug("In doGigyaLogin");
            final GSAPI gigya = getGSApi();
            // The listener receives the same GSAPI that performs the login, so it reads the
            // session this call produced. The null third argument becomes the context value passed
            // to onGSResponse.
            gigya.login(gsParams, new LoginGSResponseListener(gigya, responder), null);
        } 
        catch (final Exception ex) 
        {
            // Exceptions thrown while starting the login go to Unity as OnLoginWithProviderFailed
            // with the exception message. This is separate from the failed method that the
            // response listener sends.
            LogHelpers.logError("doGigyaLogin error: " + ex);
            final String errorMessage = ex.getMessage();
            UnityHelpers.sendMessage(responder,
                                     "OnLoginWithProviderFailed",
                                     errorMessage);
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking on the class object.
     */
    static private GigyaLogin getInstance() 
    {
        if (instance == null) 
        {
            synchronized (GigyaLogin.class) 
            {
                if (instance == null) 
                {
                    instance = new GigyaLogin();
                }
            }
        }
        return instance;
    }

    private static GigyaLogin instance;
    private static String gigyaApiKey;
    private GSAPI gsApi;
    
    /**
     * Gigya error code that onGSResponse treats as a cancellation by the user.
     */
    private final static int GSCanceledByUser = 200001;
}
