package com.facebook.b;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for Facebook's app link data, under the obfuscated names the app uses: a_4 is the
 * target URL, a_2 the handler that a deferred link fetch answers. The deferred link of this
 * install is what its caller set in deferredLink, none when that is null.
 */
public class a {
    public interface a_2 {
        void a(a link);
    }

    public static Uri deferredLink = null;

    public final Uri a_4;

    private a(Uri target) {
        a_4 = target;
    }

    public static void a(Context context, a_2 handler) {
        Uri link = deferredLink;
        handler.a(link == null ? null : new a(link));
    }
}
