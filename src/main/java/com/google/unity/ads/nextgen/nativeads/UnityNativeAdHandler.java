/*
 * Wraps one NativeAd and an Activity so that a caller passing JSON strings can drive the ad. Each
 * action turns its JSON into a Bundle and makes the ad call through runOnUiThread. Only
 * recordImpression waits for an outcome; the other actions post their work and return at once.
 * getAssetIDMappings does not touch the ad and returns a fixed name-to-id table as JSON.
 */
package com.google.unity.ads.nextgen.nativeads;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.unity.ads.NativePluginUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Provides methods to manage a {@link NativeAd}. */
public class UnityNativeAdHandler {

  private static final String TAG = "AdsUnity";

  private final Activity activity;
  private final NativeAd nativeAd;

  public UnityNativeAdHandler(Activity activity, NativeAd nativeAd) {
    this.activity = activity;
    this.nativeAd = nativeAd;
  }

  /** Provides the asset field id mappings as a JSON object keyed by asset name. */
  public String getAssetIDMappings() {
    // The ids are stored as strings, so Gson writes them as JSON string values; HashMap gives no
    // fixed key order in the output.
    Map<String, String> assetIDMap = new HashMap<>();
    assetIDMap.put("Headline", "3001");
    assetIDMap.put("CallToAction", "3002");
    assetIDMap.put("Icon", "3003");
    assetIDMap.put("Body", "3004");
    assetIDMap.put("Advertiser", "3005");
    assetIDMap.put("Store", "3006");
    assetIDMap.put("Price", "3007");
    assetIDMap.put("StarRating", "3009");
    assetIDMap.put("Image", "3010");
    assetIDMap.put("AdChoices", "3011");
    return new Gson().toJson(assetIDMap);
  }

  /** Performs a click action on the {@link NativeAd} on the UI thread. */
  public void performClick(final String adSignalJson) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // The JSON is converted on the UI thread as well, so the calling thread only posts the
            // work.
            Bundle adSignalBundle = NativePluginUtils.jsonToBundle(adSignalJson);
            nativeAd.performClick(adSignalBundle);
          }
        });
  }

  /** Records a custom event by invoking NativeAd#recordEvent reflectively. */
  public void recordEvent(final String eventJson) {
    // Null or empty JSON is ignored before anything is posted.
    if (eventJson == null || eventJson.isEmpty()) {
      return;
    }
    activity.runOnUiThread(
        () -> {
          final Bundle eventBundle = NativePluginUtils.jsonToBundle(eventJson);
          final Object[] parameters = {eventBundle};
          try {
            final Class<?> clz = Class.forName("com.google.android.libraries.ads.mobile.sdk.nativead.NativeAd");
            // The method is looked up on each call by name and a single Bundle parameter;
            // getDeclaredMethod finds only methods declared on that class itself, not inherited
            // ones.
            final Method method = clz.getDeclaredMethod("recordEvent", Bundle.class);
            method.setAccessible(true);
            method.invoke(nativeAd, parameters);
          } catch (ReflectiveOperationException e) {
            // Lookup and invocation failures are logged and not rethrown, so the caller gets no
            // result either way.
            Log.e(TAG, String.format("Failed to record event: %s", e.getLocalizedMessage()));
          }
        });
  }

  /** Records an impression on the UI thread and waits up to four seconds for the result. */
  public boolean recordImpression(final String adSignalJson) {
    // A FutureTask carries the boolean produced on the UI thread back to the calling thread.
    FutureTask<Boolean> result = new FutureTask<>(new Callable<Boolean>() {
      @Override
      public Boolean call() {
        Bundle adSignalBundle = NativePluginUtils.jsonToBundle(adSignalJson);
        return nativeAd.recordImpression(adSignalBundle);
      }
    });

    // When called on the UI thread, runOnUiThread runs the task immediately, so the get below
    // returns without waiting; from any other thread the task is queued.
    activity.runOnUiThread(result);
    try {
      // A timeout, an interruption or an exception thrown inside call all return false, the same
      // as an impression the ad did not record.
      return result.get(4L, TimeUnit.SECONDS);
    } catch (InterruptedException | ExecutionException | TimeoutException e) {
      Log.e(TAG, String.format("Failed to get impression result: %s", e.getLocalizedMessage()));
      return false;
    }
  }

  /** Reports a user's touch event on an NativeAdView. */
  public void reportTouchEvent(final String adSignalJson) {
    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            // Gson reads numbers into an Object map as Double, so each value goes through toString
            // and is parsed again; x, y and duration_ms must all be present.
            Map<String, Object> adSignalMap =
                new Gson().fromJson(adSignalJson, new TypeToken<Map<String, Object>>() {}.getType());
            Bundle adSignalsBundle = new Bundle();
            adSignalsBundle.putFloat("x", Float.parseFloat(adSignalMap.get("x").toString()));
            adSignalsBundle.putFloat("y", Float.parseFloat(adSignalMap.get("y").toString()));
            // The duration is rounded to the nearest int, e.g. 120.6 becomes 121.
            adSignalsBundle.putInt(
                "duration_ms",
                Math.round(Float.parseFloat(adSignalMap.get("duration_ms").toString())));
            nativeAd.reportTouchEvent(adSignalsBundle);
          }
        });
  }

}
