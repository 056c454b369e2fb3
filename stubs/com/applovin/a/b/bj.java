// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

/** A setting with its default value. */
public final class bj {
    /** Show rewarded ads through a task posted to the UI thread. */
    public static final bj aa = new bj(Boolean.TRUE);

    public final Object b;

    private bj(Object defaultValue) {
        b = defaultValue;
    }
}
