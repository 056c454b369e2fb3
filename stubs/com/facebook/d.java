// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook;

import android.content.Intent;

/** Callback manager: hands activity results to the registered callbacks. */
public interface d {
    boolean a(int requestCode, Intent data);
}
