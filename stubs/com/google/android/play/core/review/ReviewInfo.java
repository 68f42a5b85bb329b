/*
 * Stand-in for Google Play Core in-app update and review (an app-store service, not rebuilt
 * here): the update check always reports that no update is available, and the review flow
 * completes at once without showing anything.
 */
package com.google.android.play.core.review;

public class ReviewInfo {
    ReviewInfo() {
    }
}
