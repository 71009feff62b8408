// Stand-in for the Amazon APS bidding service (not rebuilt): the mediation that asks for a bid.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    MAX,
    NIMBUS,
    OTHER
}
