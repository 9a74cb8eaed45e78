/*
 * WebViewClient that closes the game activity when the main page fails to load or when the page
 * navigates to the close-splash URL. It then reports init success if AppConfig.notifyInitOnClose
 * is set and an init callback exists. Plain http and https links load normally, and any other
 * scheme is swallowed.
 */
package com.lorlenix.wygamesdk.init;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

class GameWebViewClient extends WebViewClient {

    final WebGameActivity activity;

    GameWebViewClient(WebGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // 只有页面本身加载失败才关闭
        if (request.isForMainFrame()) {
            this.activity.finishWithSuccess();
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The close URL is a prefix read from the wy_close_splash string resource; returning true
        // cancels that navigation.
        if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_close_splash", "string")))) {
            LogUtils.info("wy_eg");

            this.activity.finish();
            if ((AppConfig.notifyInitOnClose) && (WyGameHandler.initCallback != null)) {
                WyGameHandler.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
            }
            return true;
        }
        if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        // Returning true for other schemes stops the WebView from trying to load them.
        return true;
    }
}
