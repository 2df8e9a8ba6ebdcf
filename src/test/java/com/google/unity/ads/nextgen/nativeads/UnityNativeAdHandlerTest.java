/*
 * Checks UnityNativeAdHandler under Robolectric. It checks the asset id mapping JSON, and that
 * JSON strings passed in from a background thread reach the native ad as Bundles, which the test
 * reads back from the "NativeAd" log tag. Every call goes through fromUnity, which runs it on a
 * new thread while pumping the main looper, so any work the handler posts to the UI thread can
 * finish.
 */
package com.google.unity.ads.nextgen.nativeads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class UnityNativeAdHandlerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UnityNativeAdHandler handler = new UnityNativeAdHandler(activity, new NativeAd());

    /** Calls the handler from another thread, as the Unity side does, while the UI thread runs. */
    private <T> T fromUnity(Callable<T> call) throws Exception {
        // Idles the main looper every 5 ms until the call ends. If the handler waits on the UI
        // thread, a plain get() here would block the only thread that could run that work.
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        // One last idle runs anything the call posted just before it returned.
        ShadowLooper.idleMainLooper();
        // get() rethrows a failure of the call wrapped in an ExecutionException, which fails the
        // test.
        return task.get();
    }

    private static List<String> nativeAdLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeAd")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void mapsAssetsAndHandsSignalsToTheAd() throws Exception {
        JSONObject ids = new JSONObject(handler.getAssetIDMappings());
        // Ten asset names are expected; for example, Headline maps to 3001 and StarRating to 3009.
        assertEquals(10, ids.length());
        assertEquals("3001", ids.getString("Headline"));
        assertEquals("3009", ids.getString("StarRating"));

        assertTrue(fromUnity(() -> handler.recordImpression("{\"source\":\"unity\"}")));
        // The empty object still writes log entry 1, which is left unchecked. The empty
        // recordEvent string below writes nothing, so six calls give five lines.
        assertFalse(fromUnity(() -> handler.recordImpression("{}")));
        fromUnity(() -> {
            handler.performClick("{\"asset\":\"3002\",\"count\":2,\"shown\":true}");
            // The log is expected to show x and y as doubles (20 becomes 20.0) and duration_ms
            // rounded to a whole number (12.6 becomes 13).
            handler.reportTouchEvent("{\"x\":10.5,\"y\":20,\"duration_ms\":12.6}");
            handler.recordEvent("");
            handler.recordEvent("{\"name\":\"swipe\"}");
            return null;
        });

        List<String> log = nativeAdLog();
        assertEquals(5, log.size());
        assertEquals("recordImpression Bundle[{source=unity}]", log.get(0));
        // Each key is matched on its own, so the test does not depend on the order in which a
        // Bundle prints its keys; count=2 and shown=true show that number and boolean types
        // survive.
        assertTrue(log.get(2), log.get(2).startsWith("performClick ")
                && log.get(2).contains("asset=3002") && log.get(2).contains("count=2")
                && log.get(2).contains("shown=true"));
        assertTrue(log.get(3), log.get(3).startsWith("reportTouchEvent ")
                && log.get(3).contains("x=10.5") && log.get(3).contains("y=20.0")
                && log.get(3).contains("duration_ms=13"));
        assertEquals("recordEvent Bundle[{name=swipe}]", log.get(4));
    }
}
