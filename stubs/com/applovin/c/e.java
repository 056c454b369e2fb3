// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

import java.util.Map;

/** Rewarded ad listener. */
public interface e {
    /** The reward was validated. */
    void a(a ad, Map map);

    /** The user is over quota. */
    void b(a ad, Map map);

    /** The reward was rejected. */
    void c(a ad, Map map);

    /** The validation request failed. */
    void a(a ad, int errorCode);

    /** The user declined to watch. */
    void a();
}
