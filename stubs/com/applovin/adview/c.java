// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.adview;

import com.applovin.a.b.l;

/** Rewarded ad front: its controller does the work. */
public final class c {
    public final l a;

    public c(com.applovin.c.n sdk) {
        a = new l(sdk);
    }
}
