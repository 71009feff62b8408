// Stand-in for the Tapjoy offer wall service (not rebuilt): the privacy answers it is given, kept to be read back.
package com.tapjoy;

public class TJPrivacyPolicy {
    public String usPrivacy;
    public TJStatus userConsent = TJStatus.UNKNOWN;
    public TJStatus belowConsentAge = TJStatus.UNKNOWN;

    public void setUSPrivacy(String usPrivacy) {
        this.usPrivacy = usPrivacy;
    }

    public void setUserConsent(TJStatus userConsent) {
        this.userConsent = userConsent;
    }

    public void setBelowConsentAge(TJStatus belowConsentAge) {
        this.belowConsentAge = belowConsentAge;
    }
}
