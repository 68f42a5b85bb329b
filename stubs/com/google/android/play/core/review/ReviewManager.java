/*
 * Stand-in for Google Play Core in-app update and review (an app-store service, not rebuilt
 * here): the update check always reports that no update is available, and the review flow
 * completes at once without showing anything.
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    /** Completes at once: the stand-in shows no review screen. */
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return Tasks.forResult(null);
    }
}
