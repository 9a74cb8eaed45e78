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

    GameWebViewClient(WebGameActivity webGameActivity) {
        this.activity = webGameActivity;
    }

    @Override
    public void onPageFinished(WebView paramWebView, String paramString) {
        super.onPageFinished(paramWebView, paramString);
    }

    @Override
    public void onReceivedError(WebView paramWebView, WebResourceRequest paramWebResourceRequest, WebResourceError paramWebResourceError) {
        super.onReceivedError(paramWebView, paramWebResourceRequest, paramWebResourceError);
        // 只有页面本身加载失败才关闭
        if (paramWebResourceRequest.isForMainFrame()) {
            this.activity.finishWithSuccess();
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        if (paramString.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_close_splash", "string")))) {
            LogUtils.info("wy_eg");

            this.activity.finish();
            if ((AppConfig.notifyInitOnClose) && (WyGameHandler.initCallback != null)) {
                WyGameHandler.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
            }
            return true;
        }
        if ((paramString.startsWith("http://")) || (paramString.startsWith("https://"))) {
            return super.shouldOverrideUrlLoading(paramWebView, paramString);
        }
        return true;
    }
}
