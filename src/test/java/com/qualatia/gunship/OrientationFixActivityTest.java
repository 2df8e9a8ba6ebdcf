/*
 * Checks that OrientationFixActivity requests landscape when created and finishes itself 200 ms
 * later, timed on the main looper's fake clock.
 */
package com.qualatia.gunship;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OrientationFixActivityTest {

    @Test
    public void asksForLandscapeAndFinishesAfter200Ms() {
        OrientationFixActivity activity = Robolectric.buildActivity(OrientationFixActivity.class).create().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // At 199 ms the activity is still open; the 200th millisecond runs the delayed finish.
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS);
        assertFalse(activity.isFinishing());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertTrue(activity.isFinishing());
    }
}
