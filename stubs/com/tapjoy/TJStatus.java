// Stand-in for the Tapjoy offer wall service (not rebuilt): a yes, no or unknown answer.
package com.tapjoy;

public enum TJStatus {
    TRUE,
    FALSE,
    UNKNOWN
}
