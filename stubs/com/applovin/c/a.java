// Stand-in for the AppLovin SDK (stubs/): only what the app calls, see README.
package com.applovin.c;

import android.net.Uri;

/** A loaded ad. This stand-in's ads carry no video file, so they play without a cache check. */
public class a {
    /** The video streams instead of playing from the cache. */
    public boolean A;
    /** The cached video's address, null when there is none. */
    public Uri B;
}
