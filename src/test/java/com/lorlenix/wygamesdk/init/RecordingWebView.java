/*
 * Records, in call order, each URL any WebView loads under Robolectric, pages and javascript:
 * calls alike, so tests can check exactly what the code under test sent to the page.
 */
package com.lorlenix.wygamesdk.init;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** WebView shadow that keeps every URL loaded (pages and javascript: calls), in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Static, so it is shared by every WebView in the test JVM; WebGameActivityTest clears it
     * before each test and reads it under the same lock.
     */
    public static final List<String> loads = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        synchronized (loads) {
            loads.add(url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }
}
