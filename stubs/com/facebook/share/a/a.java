// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.share.a;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.j;
import com.facebook.share.model.ShareLinkContent;

/** The share dialog: hands the link to a share activity and waits for its result. */
public final class a extends j {
    public static final int REQUEST_CODE = 0xfb01;

    public a(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    /** Whether this dialog can share that kind of content. */
    public static boolean a(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void a(ShareLinkContent content) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content.contentUrl.toString());
        activity.startActivityForResult(intent, requestCode);
    }
}
