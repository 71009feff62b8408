// Stand-in for the AppLovin MAX ad service (not rebuilt): the SDK's settings, kept to be read back.
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public boolean verboseLogging;
    public String userIdentifier;

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }
}
