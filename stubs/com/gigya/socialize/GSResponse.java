// Stand-in for the Gigya Socialize sign-in service (not rebuilt): an answer, its error code and fields.
package com.gigya.socialize;

public class GSResponse {
    private final int errorCode;
    private final GSObject data;
    private final String responseText;

    public GSResponse(int errorCode, GSObject data, String responseText) {
        this.errorCode = errorCode;
        this.data = data;
        this.responseText = responseText;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResponseText() {
        return responseText;
    }

    public String getString(String key, String defaultValue) {
        return data.getString(key, defaultValue);
    }
}
