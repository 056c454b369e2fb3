// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

/** Load listener: the loaded ad, or an error code. */
public interface d {
    void a(a ad);

    void a(int errorCode);
}
