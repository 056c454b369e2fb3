// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

/** Display listener: b when the ad is shown, a_ when it is closed. */
public interface c {
    void a_(a ad);

    void b(a ad);
}
