/*
 * WebViewClient for a WebPayFragment that routes each navigation by URL. The configured return URL
 * ends the web payment, wallet schemes go to an external app, and http and https load in the
 * WebView. Any other scheme is dropped. Either kind of load error closes the fragment's loading
 * dialog so it does not stay up.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

class PayWebViewClient extends WebViewClient {

    final WebPayFragment fragment;

    PayWebViewClient(WebPayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        fragment.dismissLoading();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        fragment.dismissLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String returnUrl = ResourceUtils.getString(ResourceUtils.getResId("wy_return_game", "string"));
        // The return URL matches with any path or query the page adds to it.
        if (url.startsWith(returnUrl)) {
            // Returning true keeps the WebView from loading the return URL itself.
            fragment.finishWebPay();
            return true;
        } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
            try {
                // isPaying is set before the launch so that WebPayFragment.onResume, in hidden
                // mode, can finish the payment once the user comes back from the wallet app.
                WyGameHandler.isPaying = true;
                // NEW_TASK lets startActivity succeed even if ResourceUtils.getContext() returns a
                // context that is not an Activity.
                ResourceUtils.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                fragment.dismissLoading();
            } catch (Exception e) {
                // Clearing the order id makes finishWebPay remove the dialog instead of opening
                // the status check page.
                WyGameHandler.payExtra = "";
                ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_check_client_install", "string")));
                WyGameHandler.isPaying = false;
                e.printStackTrace();
                fragment.dismissLoading();
                fragment.finishWebPay();
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // The default implementation returns false, so the WebView loads the page itself.
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            // Returning true without acting drops links in any other scheme.
            return true;
        }
    }
}
