// Stand-in for the Facebook SDK (stubs/): only what the app calls, see README.
package com.facebook.share.model;

import android.net.Uri;

/** A link to share. */
public final class ShareLinkContent {
    public final Uri contentUrl;
    public final String contentDescription;
    public final String contentTitle;
    public final Uri imageUrl;
    public final String quote;

    public ShareLinkContent(a builder, byte unused) {
        contentUrl = builder.a;
        contentDescription = builder.f;
        contentTitle = builder.g;
        imageUrl = builder.h;
        quote = builder.i;
    }

    public static final class a {
        public Uri a;
        public String f;
        public String g;
        public Uri h;
        public String i;
    }
}
