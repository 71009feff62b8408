// Stand-in for the Unity Ads service (not rebuilt): which loaded ad to show.
package com.unity3d.ads;

public class UnityAdsShowOptions {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }
}
