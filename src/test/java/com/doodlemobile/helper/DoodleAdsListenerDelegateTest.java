/*
 * Checks by reflection that DoodleAdsListenerDelegate passes every DoodleAdsListener method to the
 * listener it wraps, with the same arguments, and returns that listener's result unchanged. When
 * it wraps null, each method returns null. recorder is public so that MabEngineTest can reuse it.
 */
package com.doodlemobile.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoodleAdsListenerDelegateTest {

    /** A listener that records each call as "name[args]", then what it returned, if anything. */
    public static <T> T recorder(Class<T> type, List<Object> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            calls.add(m.getName() + Arrays.toString(a == null ? new Object[0] : a));
            // Void methods map to null in value, so for them only the call itself is recorded.
            Object r = value(m.getReturnType());
            if (r != null) calls.add(r);
            return r;
        }));
    }

    /**
     * Gives one canned value per type, used both to build arguments and as the proxy's return, so
     * a call and its result can be matched exactly; unlisted types get null.
     */
    private static Object value(Class<?> t) {
        if (t == int.class) return 7;
        if (t == float.class) return 7f;
        if (t == double.class) return 7d;
        if (t == String.class) return "s";
        if (t == Class.class) return Object.class;
        if (t == Bundle.class) return new Bundle();
        if (t == AdsType.class) return AdsType.Mock;
        if (t.isArray()) return Array.newInstance(t.getComponentType(), 1);
        // isAssignableFrom also catches parameter types that Activity can stand for, such as
        // Context or Object, not only Activity itself.
        if (t.isAssignableFrom(Activity.class)) return new Activity();
        return null;
    }

    @Test
    public void forwardsEveryCallAndIgnoresThemWithoutDelegate() throws Exception {
        List<Object> calls = new ArrayList<>();
        DoodleAdsListener forwarding = new DoodleAdsListenerDelegate(recorder(DoodleAdsListener.class, calls));
        DoodleAdsListener empty = new DoodleAdsListenerDelegate(null);
        for (Method m : DoodleAdsListener.class.getMethods()) {
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) args[i] = value(m.getParameterTypes()[i]);
            calls.clear();
            Object result = m.invoke(forwarding, args);
            assertEquals(m.getName() + Arrays.toString(args), calls.get(0));
            // assertSame requires the very object the recorder returned, or null when it recorded
            // none.
            assertSame(m.getName(), calls.size() > 1 ? calls.get(1) : null, result);
            assertNull(m.getName(), m.invoke(empty, args));
        }
    }
}
