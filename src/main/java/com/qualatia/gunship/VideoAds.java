/*
 * Base for rewarded video providers: it keeps the activity and leaves readiness and playback to
 * subclasses.
 */
package com.qualatia.gunship;

import android.app.Activity;

public abstract class VideoAds {

    protected Activity _activity;

    public VideoAds(Activity activity) {
        _activity = activity;
    }

    public abstract boolean isAdReadyToDisplay();

    public abstract void playRewarded();

}
