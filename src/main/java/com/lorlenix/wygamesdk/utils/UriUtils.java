package com.lorlenix.wygamesdk.utils;

import android.net.Uri;

public class UriUtils {
    /** The decoded query parameter, or null when absent or the uri is not hierarchical. */
    public static String getQueryParameter(Uri uri, String key) {
        // Opaque uris such as "mailto:" make getQueryParameter throw
        // UnsupportedOperationException.
        if (uri == null || !uri.isHierarchical()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }
}
