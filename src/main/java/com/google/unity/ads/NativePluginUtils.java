package com.google.unity.ads;

import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Converts the JSON strings that the Unity side sends into Android types.
 */
public class NativePluginUtils {

    private static final String TAG = "AdsUnity";

    private NativePluginUtils() {
    }

    /**
     * Copies a JSON object's string, number and boolean values into a Bundle under the same keys;
     * invalid JSON gives an empty Bundle.
     */
    public static Bundle jsonToBundle(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects, arrays and JSON null match no branch and are left out of the
                // Bundle.
                Object value = object.get(key);
                if (value instanceof String) {
                    bundle.putString(key, (String) value);
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    // Any other Number, such as 2.5, is stored as a double; Integer and Long are
                    // tested first so they keep their own Bundle types.
                    bundle.putDouble(key, ((Number) value).doubleValue());
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Invalid JSON: " + e.getMessage());
        }
        return bundle;
    }
}
