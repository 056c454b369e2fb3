// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

/** Ad type. */
public final class h {
    public static final h b = new h();
}
