// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

/** Ad size. */
public final class g {
    public static final g c = new g();
}
