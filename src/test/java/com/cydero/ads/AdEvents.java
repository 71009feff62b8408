/*
 * Records every callback of the four ad listener interfaces in one list, in the order they arrive,
 * so tests can check which events fired and with what argument. Each entry is the method name
 * without its On prefix, followed by a space and the argument when there is one. names() cuts each
 * entry down to its first word and then empties the list. A later call therefore sees only the
 * events since the previous one.
 */
package com.cydero.ads;

import com.cydero.ads.listeners.IAdViewEventsListener;
import com.cydero.ads.listeners.IInterstitialEventsListener;
import com.cydero.ads.listeners.IMediatorEventsListener;
import com.cydero.ads.listeners.IRewardedEventsListener;

import java.util.ArrayList;
import java.util.List;

/** The game's ad listeners: records each event as "Method arg", the argument left out when empty. */
class AdEvents implements IMediatorEventsListener, IAdViewEventsListener, IInterstitialEventsListener, IRewardedEventsListener {
    /**
     * Package-visible so tests can read full entries, remove them one by one, or clear the list
     * between steps.
     */
    final List<String> heard = new ArrayList<>();

    /**
     * Null and empty arguments both give the bare name. For example, add("AdViewClicked", null)
     * stores "AdViewClicked", and add("AdViewLoaded", "banner-1") stores "AdViewLoaded banner-1".
     */
    private void add(String method, String arg) { heard.add(arg == null || arg.isEmpty() ? method : method + " " + arg); }

    /** The events heard so far, by name only, and forgets them. */
    List<String> names() {
        List<String> names = new ArrayList<>();
        // Only element 0 is kept, so JSON arguments that contain spaces still give just the name.
        for (String event : heard) names.add(event.split(" ")[0]);
        heard.clear();
        return names;
    }

    public void OnInitializationSucceeded() { add("InitializationSucceeded", null); }
    public void OnInitializationFailure(String json) { add("InitializationFailure", json); }
    public void OnAdViewLoaded(String placementId) { add("AdViewLoaded", placementId); }
    public void OnAdViewLoadFailed(String json) { add("AdViewLoadFailed", json); }
    public void OnAdViewWillShow(String placementId) { add("AdViewWillShow", placementId); }
    public void OnAdViewShown(String placementId) { add("AdViewShown", placementId); }
    public void OnAdViewShowFailed(String json) { add("AdViewShowFailed", json); }
    public void OnAdViewClicked() { add("AdViewClicked", null); }
    public void OnAdViewImpression(String placementId) { add("AdViewImpression", placementId); }
    public void OnInterstitialLoaded(String placementId) { add("InterstitialLoaded", placementId); }
    public void OnInterstitialLoadFailed(String json) { add("InterstitialLoadFailed", json); }
    public void OnInterstitialShown(String placementId) { add("InterstitialShown", placementId); }
    public void OnInterstitialShowFailed(String json) { add("InterstitialShowFailed", json); }
    public void OnInterstitialDismissed() { add("InterstitialDismissed", null); }
    public void OnInterstitialClicked() { add("InterstitialClicked", null); }
    public void OnInterstitialImpression(String placementId) { add("InterstitialImpression", placementId); }
    public void OnRewardedLoaded(String placementId) { add("RewardedLoaded", placementId); }
    public void OnRewardedLoadFailed(String json) { add("RewardedLoadFailed", json); }
    public void OnRewardedShown(String placementId) { add("RewardedShown", placementId); }
    public void OnRewardedShowFailed(String json) { add("RewardedShowFailed", json); }
    public void OnRewardedDismissed() { add("RewardedDismissed", null); }
    public void OnUserRewarded(String placementId) { add("UserRewarded", placementId); }
    public void OnRewardedClicked() { add("RewardedClicked", null); }
    public void OnRewardedImpression(String placementId) { add("RewardedImpression", placementId); }
}
