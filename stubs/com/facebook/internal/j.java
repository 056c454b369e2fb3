// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.internal;

import android.app.Activity;

/** A dialog that starts an activity for result under its own request code. */
public abstract class j {
    protected final Activity activity;
    protected final int requestCode;

    protected j(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Registers the callback for this dialog's results. */
    public final void a(f callbackManager, com.facebook.f<?> callback) {
        callbackManager.register(requestCode, callback);
    }
}
