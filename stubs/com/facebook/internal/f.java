// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.internal;

import android.content.Intent;

import com.facebook.d;

import java.util.HashMap;
import java.util.Map;

/** The callback manager: one callback per request code. */
public final class f implements d {
    /** Extra that marks a result as failed. */
    public static final String ERROR = "com.facebook.error";

    private final Map<Integer, com.facebook.f<?>> callbacks = new HashMap<>();

    void register(int requestCode, com.facebook.f<?> callback) {
        callbacks.put(requestCode, callback);
    }

    /** No data means cancelled, data with the error extra an error, other data a success. */
    @Override
    public boolean a(int requestCode, Intent data) {
        com.facebook.f<?> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (data == null) {
            callback.b();
        } else if (data.hasExtra(ERROR)) {
            callback.c();
        } else {
            callback.a();
        }
        return true;
    }
}
