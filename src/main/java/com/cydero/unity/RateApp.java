/*
 * Asks Google Play's in-app review for a rating prompt over the current Unity activity. It first
 * requests a ReviewInfo asynchronously and, on success, launches the review flow with it. Both
 * outcomes are only logged, and nothing is returned to the caller. With fallback set,
 * FakeReviewManager from the Play testing package is used instead of the real one.
 */
package com.cydero.unity;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.unity3d.player.UnityPlayer;

public class RateApp {

    private static final String LOG_TAG = "[SOLROLOR-SDK]";

    public void rateApplication(boolean fallback) {

        Activity currentActivity = UnityPlayer.currentActivity;

        // Without a current activity there is nothing to show the flow over, so no request is
        // made.
        if (currentActivity == null) {
            Log.e(LOG_TAG, "Unity Current Activity not found");
            return;
        }
        ReviewManager manager;

        if (fallback)
            manager = new FakeReviewManager(currentActivity);
        else
            manager = ReviewManagerFactory.create(currentActivity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    // Uses the same manager and the activity captured when rateApplication was
                    // called.
                    Task<Void> flow = manager.launchReviewFlow(currentActivity, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> flowTask) {
                            // The flow has finished.
                            Log.d(LOG_TAG, "App review request is complete.");
                        }
                    });
                } else {
                    // There was some problem, continue regardless of the result.
                    Exception exception = task.getException();
                    // Only a ReviewException has an error code; any other failure, or a cancel
                    // with no exception, is logged as it is.
                    String errorCode = exception instanceof ReviewException
                            ? String.valueOf(((ReviewException) exception).getErrorCode()) : String.valueOf(exception);
                    Log.e(LOG_TAG, "Error requesting app review. ErrorCode: " + errorCode);
                }
            }
        });
    }
}
