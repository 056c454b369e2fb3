// Stand-in for the StartApp SDK (stubs/): only what the app calls, see README.
package com.startapp.android.publish.adsCommon;

public interface VideoListener {
    void onVideoCompleted();
}
