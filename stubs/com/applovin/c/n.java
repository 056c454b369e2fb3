// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

import android.content.Context;
import android.util.Log;

import com.applovin.a.b.bj;

import java.io.File;

/**
 * The SDK: one instance per application. It serves an ad once initialized and while it has fill;
 * it never reaches a network.
 */
public final class n {
    public static final int NOT_INITIALIZED = -1;
    public static final int NO_FILL = 204;
    /** Whether ads are to be had; only a test's own call turns it off. */
    public static boolean fill = true;

    private static n instance;
    private final Context application;
    private boolean initialized;
    public final Logger d = new Logger();
    public final VideoCache i = new VideoCache();

    private n(Context application) {
        this.application = application;
    }

    public static synchronized n c(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new n(application);
        }
        return instance;
    }

    /** Initializes the SDK. */
    public static void b(Context context) {
        c(context).initialized = true;
    }

    /** A setting's value; this stand-in keeps every default. */
    public Object a(bj setting) {
        return setting.b;
    }

    /** Loads an ad; size and type are not told apart here. */
    public void a(g size, h type, d listener) {
        if (!initialized) {
            listener.a(NOT_INITIALIZED);
        } else if (!fill) {
            listener.a(NO_FILL);
        } else {
            listener.a(new a());
        }
    }

    public static final class Logger {
        public void a(String tag, String message) {
            Log.d(tag, message);
        }

        public void e(String tag, String message) {
            Log.e(tag, message);
        }
    }

    public static final class VideoCache {
        /** Whether the named video file is in the cache. */
        public boolean a(String fileName, Context context) {
            return new File(context.getCacheDir(), fileName).exists();
        }
    }
}
