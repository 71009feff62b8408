/*
 * Holds one app set lookup outcome: either a scope and ID with a null error, or an error with a
 * null ID and scope -1.
 */
package com.cydero.unity;

public class AppSetResult {
    private final String appSetId;
    private final int appSetScope;
    private final String appSetError;

    public AppSetResult(String appSetError) {
        // Result on error
        this.appSetError = appSetError;
        this.appSetId = null;
        // -1 marks a missing scope; a null error tells a success apart.
        this.appSetScope = -1;
    }

    public AppSetResult(int appSetScope, String appSetId) {
        // Result on success
        this.appSetId = appSetId;
        this.appSetScope = appSetScope;
        this.appSetError = null;
    }

    public int getAppSetScope() {
        return this.appSetScope;
    }

    public String getAppSetId() {
        return this.appSetId;
    }

    public String getAppSetError() {
        return this.appSetError;
    }
}
