// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook;

public class h extends RuntimeException {
    public h(String message) {
        super(message);
    }
}
