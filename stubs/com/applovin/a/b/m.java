// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.a.b;

import com.applovin.c.a;
import com.applovin.c.e;

import java.util.Map;

/** The reward listener used when the app gives none: it ignores every outcome. */
public final class m implements e {
    public m(l controller) {
    }

    @Override
    public void a(a ad, Map map) {
    }

    @Override
    public void b(a ad, Map map) {
    }

    @Override
    public void c(a ad, Map map) {
    }

    @Override
    public void a(a ad, int errorCode) {
    }

    @Override
    public void a() {
    }
}
