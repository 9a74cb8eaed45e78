package com.lorlenix.wygamesdk.init;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.common.CallbackHolder;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;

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

        this.activity.finishWithSuccess();

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView paramWebView, String paramString) {
        if (paramString.startsWith(AppContext.getString(AppContext.getId("wy_close_splash", "string")))) {
            MessageUtils.info("wy_eg");

            this.activity.finish();
            if ((SdkConfig.notifyInitOnClose) && (CallbackHolder.initCallback != null)) {
                CallbackHolder.initCallback.onSuccess(AppContext.getString(AppContext.getId("wy_init_success", "string")));
            }
            return true;
        }
        if ((paramString.startsWith("http://")) || (paramString.startsWith("https://"))) {
            return super.shouldOverrideUrlLoading(paramWebView, paramString);
        }
        return true;
    }
}
