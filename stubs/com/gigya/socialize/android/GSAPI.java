// Stand-in for the Gigya Socialize sign-in service (not rebuilt). A login answers its listener on
// the main thread with a user and a session built from the request's provider; a request with no
// provider fails; a run cancels the next login with cancelNextLogin(), as a user closing the page.
package com.gigya.socialize.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.GSResponseListener;
import com.gigya.socialize.GSSession;

import java.util.UUID;

public class GSAPI {
    private static boolean cancelNext;

    private final String apiKey;
    private GSSession session;

    public GSAPI(String apiKey, Context context) {
        this.apiKey = apiKey;
    }

    public static void cancelNextLogin() {
        cancelNext = true;
    }

    public GSSession getSession() {
        return session;
    }

    public void logout() {
        session = null;
    }

    public void login(GSObject params, GSResponseListener listener, Object context) {
        String provider = params.getString("provider", "");
        GSResponse response;
        if (cancelNext) {
            cancelNext = false;
            response = error(200001, "Operation canceled");
        } else if (apiKey == null || apiKey.isEmpty() || provider.isEmpty()) {
            response = error(400002, "Missing required parameter");
        } else {
            String uid = UUID.nameUUIDFromBytes((apiKey + provider).getBytes()).toString();
            session = new GSSession(UUID.randomUUID().toString(), UUID.randomUUID().toString(), System.currentTimeMillis() / 1000 + 3600);
            GSObject user = new GSObject();
            user.put("UID", uid);
            user.put("loginProvider", provider);
            user.put("loginProviderUID", provider + "-" + uid);
            user.put("nickname", provider + " user");
            response = new GSResponse(0, user, "{\"errorCode\":0}");
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onGSResponse("socialize.login", response, context));
    }

    private static GSResponse error(int code, String message) {
        return new GSResponse(code, new GSObject(), "{\"errorCode\":" + code + ",\"errorMessage\":\"" + message + "\"}");
    }
}
