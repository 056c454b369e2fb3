// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook;

/** Outcome of a Facebook action: a success, b cancelled, c error. */
public interface f<RESULT> {
    void a();

    void b();

    void c();
}
