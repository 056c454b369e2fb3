// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

import com.applovin.c.a;
import com.applovin.c.d;

/** Load listener of a rewarded preload: keeps the ad in the controller, then passes it on. */
public final class n implements d {
    private final l controller;
    private final d listener;

    public n(l controller, d listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public void a(a ad) {
        controller.c = ad;
        listener.a(ad);
    }

    @Override
    public void a(int errorCode) {
        listener.a(errorCode);
    }
}
