// Stand-in for the Amazon APS bidding service (not rebuilt): which MRAID rules the app follows.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    AUTO_DETECT,
    CUSTOM,
    NONE
}
