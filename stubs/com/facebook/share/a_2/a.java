// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.share.a_2;

/** The result of a share. */
public final class a {
}
