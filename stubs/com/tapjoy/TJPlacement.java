// Stand-in for the Tapjoy offer wall service (not rebuilt). A request of a named placement answers
// success and content ready on the main thread (a placement with no name has no content); a show
// of ready content reports show, then dismiss as the user closes it.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentAvailable;
    private boolean contentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "Tapjoy is not connected"));
                return;
            }
            contentAvailable = name != null && !name.isEmpty();
            listener.onRequestSuccess(this);
            if (contentAvailable) {
                contentReady = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> listener.onContentShow(this));
        main.post(() -> listener.onContentDismiss(this));
    }
}
