// Stand-in for the Gigya Socialize sign-in service (not rebuilt): a signed-in session.
package com.gigya.socialize;

/**
 * Keeps a session's token, secret and expiry for reading back.
 */
public class GSSession {
    private final String accessToken;
    private final String secret;
    private final long expirationTime;

    public GSSession(String accessToken, String secret, long expirationTime) {
        this.accessToken = accessToken;
        this.secret = secret;
        this.expirationTime = expirationTime;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSecret() {
        return secret;
    }

    public long getExpirationTime() {
        return expirationTime;
    }
}
