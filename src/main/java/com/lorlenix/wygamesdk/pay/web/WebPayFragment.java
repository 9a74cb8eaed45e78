/*
 * Loads the payment page in a WebView and hands off to the status check when it ends. The
 * arguments give the payment URL, the order id (kept in the global WyGameHandler.payExtra) and
 * whether the page is shown; the page loads in both modes. In hidden mode a loading dialog stays
 * up until a wallet app launches, an error occurs or the configured delay passes, and onResume
 * finishes once isPaying is set. The paths that end the payment call finishWebPay, which acts only
 * once: it opens CheckPayStatusFragment when the page was shown and an order id exists, and
 * otherwise removes the pay dialog.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ClassName: WebPayFragment <br/>
 * Function: 载入充值页面 <br/>
 */
public class WebPayFragment extends BaseFragment implements View.OnClickListener {

    //充值根布局
    private RelativeLayout webContainer;
    //充值wv
    private WebView webView;
    //关闭充值页面按钮
    private Button closeButton;
    //是否显示网页支付
    private boolean showWebPay = false;
    //充值网址
    private String payUrl;
    //定时器
    private Timer delayTimer;
    //弹框
    private ProgressDialog loadingDialog;
    //标记是否已经结束Activity
    private boolean finished = false;


    /**
     * 初始化控件和监听器
     *
     * @param view 根布局
     */
    private void initViews(View view) {
        webContainer = (RelativeLayout) view.findViewById(ResourceUtils.getResId("wy_h5_pay_ll", "id"));
        webView = (WebView) view.findViewById(ResourceUtils.getResId("wy_pay_wv", "id"));
        closeButton = (Button) view.findViewById(ResourceUtils.getResId("wy_close_btn", "id"));

        closeButton.setOnClickListener(this);

        // In hidden mode the container is gone, but setupWebView still loads payUrl, so the page
        // can redirect to a wallet app while the loading dialog shows.
        if (!showWebPay) {
            webContainer.setVisibility(View.GONE);
            showLoading(getActivity(), "正在等待支付中...");
        }
    }


    /**
     * 关闭Activity
     */
    final void finishWebPay() {
        // finished makes the first call the only one that opens the check page or removes the
        // dialog. Later calls from the close button, the return URL or onResume only dismiss the
        // loading dialog.
        if (!finished) {
            // For example, a shown page with payExtra "123" opens the check page, while a hidden
            // page, or an empty payExtra after a failed wallet launch, just removes the dialog.
            if (showWebPay && !TextUtils.isEmpty(WyGameHandler.payExtra)) {//如果显示WebView并且有订单id
                //跳转到充值状态查询页面
                openCheckPayStatus();
            } else {
                WyGameHandler.removePayDialog();
            }
            finished = true;
        }
        // The loading dialog is dismissed on every call, repeat calls included.
        dismissLoading();
    }

    /**
     * 设置webView默认配置
     */
    private void setupWebView() {
        //设置支持JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        //自动打开窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        //webView开启storage
        webView.getSettings().setDomStorageEnabled(true);

        //支付获取焦点
        webView.requestFocus(View.FOCUS_DOWN);

        // Navigations are routed by URL: the return URL ends the payment, wallet schemes open an
        // external app, http and https load here, and other schemes are dropped. Load errors only
        // close the loading dialog.
        webView.setWebViewClient(new WebViewClient() {

            // onReceivedHttpError exists only from API 23, which the TargetApi annotation marks.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                dismissLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                dismissLoading();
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
                    // Returning true keeps the WebView from loading the return URL.
                    finishWebPay();
                    return true;
                } else if (url.startsWith("weixin:") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // Setting isPaying before the launch is what lets onResume finish a
                        // hidden-page payment when the user returns.
                        WyGameHandler.isPaying = true;
                        // NEW_TASK lets startActivity succeed even if the context is not an
                        // Activity.
                        ResourceUtils.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        dismissLoading();
                    } catch (Exception e) {
                        // On launch failure the order id is cleared so finishWebPay removes the
                        // dialog instead of opening the status check page.
                        WyGameHandler.payExtra = "";
                        ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_check_client_install", "string")));
                        WyGameHandler.isPaying = false;
                        e.printStackTrace();
                        dismissLoading();
                        finishWebPay();
                    }
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    // The default returns false, so the WebView loads the page itself.
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    return true;
                }
            }

        });

        // payUrl comes from the arguments read in onCreate, and it loads even when the container
        // is hidden.
        webView.loadUrl(payUrl);
    }

    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    /**
     * 打开充值状态查询页面
     */
    private void openCheckPayStatus() {
        // The order id goes under the same string-resource key that CheckPayStatusFragment reads;
        // that fragment then clears payExtra.
        Bundle bundle = new Bundle();
        bundle.putString(ResourceUtils.getString(ResourceUtils.getResId("wy_order_id", "string")), WyGameHandler.payExtra);
        CheckPayStatusFragment checkPayStatusFragment = new CheckPayStatusFragment();
        checkPayStatusFragment.setArguments(bundle);
        FragmentUtils.showFragment(getFragmentManager(), checkPayStatusFragment, ResourceUtils.getResId("wy_content_fl", "id"));
    }

    /**
     * 显示Loading框
     */
    public void showLoading(Context context, String message) {
        // The dialog is created once and reused; it is non-cancelable, so only dismissLoading
        // closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        loadingDialog.setMessage(message);
        loadingDialog.setCancelable(false);
        // Each show also arms the timeout that dismisses the dialog after the configured delay.
        loadingDialog.show();
        //开启延迟
        startDelayTimer();

    }

    /**
     * The handler is created along with the fragment, on the thread that builds it. It moves the
     * timer's code 99 message onto that thread, so dismissLoading touches the dialog there rather
     * than on the timer thread.
     */
    Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 99) {
                dismissLoading();
            }
        }
    };

    /**
     * 关闭Loading框
     */
    public void dismissLoading() {
        // The timer is cancelled first so a pending timeout cannot fire after the dialog is gone.
        // Both fields are nulled so showLoading and startDelayTimer create fresh ones.
        if (delayTimer != null) {
            delayTimer.cancel();
            delayTimer = null;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 开启定时任务, 延时关闭loading
     */
    public void startDelayTimer() {
        // Only one timeout runs at a time; a call while one is pending keeps the first deadline.
        if (delayTimer == null) {
            delayTimer = new Timer();
            // This is a one-shot schedule: the integer resource is the delay in milliseconds
            // before code 99 is posted.
            delayTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 99;
                    timeoutHandler.sendMessage(message);
                }
            }, ResourceUtils.getInteger(ResourceUtils.getResId("wy_delayed_pay_duration", "integer")));
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupWebView runs here, after onCreateView has bound webView, so the page starts loading
        // once the view exists.
        setupWebView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResId("wy_close_btn", "id")) {//关闭支付页面
            finishWebPay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        if (extras != null) {
            // The order id goes into the global WyGameHandler.payExtra, which finishWebPay reads
            // and a failed wallet launch clears.
            WyGameHandler.payExtra = extras.getString(ResourceUtils.getString(ResourceUtils.getResId("wy_order_id", "string")));
            payUrl = extras.getString(ResourceUtils.getString(ResourceUtils.getResId("wy_key_pay_url", "string")));
            // getBoolean returns false when the key is absent, which selects hidden mode.
            showWebPay = extras.getBoolean("is_show_web_pay");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_web_pay", "layout"), container, false);
        view.setOnTouchListener(this);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In hidden mode, isPaying set by a wallet launch means this resume follows that launch.
        // The payment ends here, and since the page is hidden, the pay dialog is removed.
        if (!showWebPay) {
            if (WyGameHandler.isPaying) {
                finishWebPay();
            }
        }
    }

}
