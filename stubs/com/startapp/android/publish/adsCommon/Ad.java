// Stand-in for the StartApp SDK (stubs/): only what the app calls, see README.
package com.startapp.android.publish.adsCommon;

/** An ad, as handed to the listeners. */
public class Ad {
}
