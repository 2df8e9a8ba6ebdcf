/*
 * Transparent activity that asks for landscape orientation, then closes itself 200 milliseconds
 * after it is created.
 */
package com.qualatia.gunship;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;

public class OrientationFixActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Handler() binds to the creating thread's looper, the main one in onCreate.
        new Handler().postDelayed(this::finish, 200);
    }
}
