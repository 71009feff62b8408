// Stand-in for the Gigya Socialize sign-in service (not rebuilt): the answer's receiver.
package com.gigya.socialize;

public interface GSResponseListener {
    void onGSResponse(String method, GSResponse response, Object context);
}
