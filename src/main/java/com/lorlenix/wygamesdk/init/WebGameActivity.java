/*
 * Shows the web game full screen in a WebView and lets the page's JavaScript reach the SDK through
 * a bridge object named WyGameSdk, for login, payment, role info, account switching and an
 * auto-switch flag. onCreate takes the game URL from the webGameUrl intent extra, then
 * AppConfig.defaultGameUrl, then AppConfig.fallbackGameUrl, and builds the WebView and loads it.
 * SDK results go back to the page as loaded javascript: URLs that call the page's callback
 * functions, and every lifecycle callback is forwarded to the matching WyGame method. The WebView
 * is static so the switch-account notice can reach it without an instance.
 */
package com.lorlenix.wygamesdk.init;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import sdk.core.app.config.AppConfig;

import com.lorlenix.wygamesdk.base.BaseActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.req.ReqCreateOrder.ReqCreateOrderBody;
import com.lorlenix.wygamesdk.bean.req.ReqSendRoleInfo.ReqSendRoleInfoBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.DeviceInfo;
import com.lorlenix.wygamesdk.utils.JsonUtil;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 用于加载游戏URL的Activity
 */

public class WebGameActivity extends BaseActivity {

    /**
     * Assigned in initWebView and null until the first onCreate, so notifySwitchAccount must not
     * run before then; a newer activity replaces it.
     */
    private static WebView webView;
    /**
     * Static flag the page sets through wyAutoSwitchLogin; it starts true.
     */
    public static boolean autoSwitchLogin = true;
    /**
     * Captured in initWebView and reused by onResume and ImmersiveRunnable to reapply full screen.
     */
    Window window;
    /**
     * token and uid hold the latest successful login requested by the page through wyLogin.
     */
    private String token;
    private String uid;
    /**
     * Also serves as the reference host for deciding which web links stay inside the WebView.
     */
    private String gameUrl;

    private void showToast(final String msg) {
        ToastUtils.show(msg);
    }

    // 转义后放入JS单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are escaped first, so the backslashes added later for quotes and line breaks
        // are not doubled. Example: it's becomes it\'s. A null stays null, and String.format then
        // prints it as the text null inside the quotes.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The constructor ignores its argument. wyLogin, wyPay and wySwitchAccount post their WyGame
     * calls with runOnUiThread, while wyCommitRoleInfo calls WyGame directly on the bridge thread.
     */
    class JsBridge {
        /**
         * 供网页JS调用的接口类。
         */
        public JsBridge(Context activity) {

        }

        @JavascriptInterface
        public void wyAutoSwitchLogin(boolean enabled) {
            autoSwitchLogin = enabled;
        }

        /**
         * Copies server, level, name, id and the optional extend from the JSON role object, plus
         * the user id, into a RoleInfo. A null parse or a missing role or user leaves those fields
         * unset, yet the RoleInfo is still committed. A parse exception is only printed, and the
         * page gets no answer either way.
         */
        @JavascriptInterface
        public void wyCommitRoleInfo(final String jsonStr) {
            try {
                RoleInfo roleInfo = new RoleInfo();
                ReqSendRoleInfoBody body = JsonUtil.fromJson(jsonStr, ReqSendRoleInfoBody.class);
                if (body != null) {
                    if (body.getRole() != null) {
                        roleInfo.setGameServerId(body.getRole().getServer());
                        roleInfo.setRoleLev(body.getRole().getLevel());
                        roleInfo.setRoleName(body.getRole().getName());
                        roleInfo.setRoleId(body.getRole().getId());
                        if (body.getRole().getExtend() != null) {
                            roleInfo.setExtend(body.getRole().getExtend());
                        }
                    }
                    if (body.getUser() != null) {
                        roleInfo.setUid(body.getUser().getId());
                    }
                }
                WyGame.commitRoleInfo(roleInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wyLogin() {
            // 网页的调用在WebView的JavaBridge线程上，WyGame的接口要在主线程调用
            runOnUiThread(() -> WyGame.login(WebGameActivity.this, new IResult<LoginInfo>() {
                @Override
                public void onSuccess(LoginInfo loginInfo) {
                    // Stored before the callback; the page receives uid, then token, as the two
                    // quoted arguments of wyLogin_Success_Callback.
                    uid = loginInfo.getUid();
                    token = loginInfo.getToken();
                    String pureJsStr = String.format("javascript:wyLogin_Success_Callback('%s','%s')", escapeJs(loginInfo.getUid()), escapeJs(loginInfo.getToken()));
                    webView.loadUrl(pureJsStr);
                }

                @Override
                public void onFail(String msg) {
                    // After the toast, the page gets the SDK's failure message through
                    // wyLogin_Fail_Callback.
                    showToast(ResourceUtils.getString(ResourceUtils.getId("wy_login_fail", "string")));
                    String pureJsStr = String.format("javascript:wyLogin_Fail_Callback('%s')", escapeJs(msg));
                    webView.loadUrl(pureJsStr);
                }
            }));
        }

        /**
         * Maps the order JSON fields (server, item, item_id, role fields, cp_order_id, amount,
         * cp_extra_info) and the user id onto a PaymentInfo on the bridge thread, then starts
         * WyGame.pay on the main thread. A missing order or user object leaves those fields unset,
         * and a parse exception is printed with no payment started.
         */
        @JavascriptInterface
        public void wyPay(final String jsonStr) {
            try {
                PaymentInfo paymentInfo = new PaymentInfo();
                ReqCreateOrderBody body = JsonUtil.fromJson(jsonStr, ReqCreateOrderBody.class);
                if (body != null) {
                    if (body.getOrder() != null) {
                        paymentInfo.setServerId(body.getOrder().getServer());
                        paymentInfo.setSubject(body.getOrder().getItem());
                        paymentInfo.setSubjectId(body.getOrder().getItem_id());
                        paymentInfo.setRoleId(body.getOrder().getRole_id());
                        paymentInfo.setRoleLevel(body.getOrder().getRole_level());
                        paymentInfo.setRoleName(body.getOrder().getRole_name());
                        paymentInfo.setCpBillNo(body.getOrder().getCp_order_id());
                        paymentInfo.setOrderAmount(body.getOrder().getAmount());
                        paymentInfo.setExtraInfo(body.getOrder().getCp_extra_info());
                    }
                    if (body.getUser() != null) {
                        paymentInfo.setUid(body.getUser().getId());
                    }
                }
                runOnUiThread(() -> WyGame.pay(WebGameActivity.this, paymentInfo, new IResult<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        showToast(ResourceUtils.getString(ResourceUtils.getId("wy_pay_success", "string")));
                        // Success and failure both call wyPay_Callback with the SDK message; only
                        // the toast tells them apart.
                        String pureJsStr = String.format("javascript:wyPay_Callback('%s')", escapeJs(msg));
                        webView.loadUrl(pureJsStr);
                    }

                    @Override
                    public void onFail(String msg) {
                        showToast(ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                        String pureJsStr = String.format("javascript:wyPay_Callback('%s')", escapeJs(msg));
                        webView.loadUrl(pureJsStr);
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void wySwitchAccount() {
            // The outcome reaches the page later, through LogoutListener and notifySwitchAccount.
            runOnUiThread(() -> WyGame.switchAccount());
        }
    }

    /**
     * Used when the main frame fails to load. The activity closes and, if notifyInitOnClose is set
     * and an init callback is registered, init is still reported as successful.
     */
    final void finishWithSuccess() {
        finish();
        if (AppConfig.notifyInitOnClose && WyGameHandler.initCallback != null) {
            WyGameHandler.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView() {
        window = getWindow();
        // Applied before the WebView is configured; onResume applies it again.
        DeviceInfo.applyFullScreen(window);
        webView = findViewById(ResourceUtils.getId("web_game_view", "id"));
        // JavaScript must be enabled for the page to call the WyGameSdk bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置对外调用的Object映射
        webView.addJavascriptInterface(new JsBridge(this), "WyGameSdk");
        // 缓存设置
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 滑动条设置
        webView.setScrollContainer(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        // Lets page scripts open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Enables localStorage and sessionStorage for the game page.
        webView.getSettings().setDomStorageEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Same close and error handling as GameWebViewClient, plus a host check that sends links
        // to other sites to an outside app.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // 只有页面本身加载失败才关闭，图片、脚本等子资源失败不算
                if (request.isForMainFrame()) {
                    finishWithSuccess();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matches the close-splash URL prefix from resources, closes the activity and,
                // when configured, reports init success; returning true cancels the navigation.
                if (url.startsWith(ResourceUtils.getString(ResourceUtils.getId("wy_close_splash", "string")))) {
                    LogUtils.info("wy_eg");
                    finish();
                    if (AppConfig.notifyInitOnClose && WyGameHandler.initCallback != null) {
                        WyGameHandler.initCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getId("wy_init_success", "string")));
                    }
                    return true;
                }
                // Hosts are compared exactly, so a link on any other host, including another
                // subdomain, opens through ACTION_VIEW and is not loaded here.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // 游戏站点之外的网页交给系统浏览器打开，不带JS接口
                    if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(gameUrl).getHost())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // Non-web schemes are swallowed without opening anything.
                    return true;
                }
            }
        });
    }

    private void reloadGameUrl() {
        webView.loadUrl(gameUrl);
    }

    public static void notifySwitchAccount() {
        // Loads a javascript: URL that calls the page's wySwitchAccountListener on the shared
        // static WebView.
        webView.loadUrl("javascript:wySwitchAccountListener()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WyGame.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with zero animations both before and after setContentView, so the activity
        // appears without a transition.
        overridePendingTransition(0, 0);
        setContentView(ResourceUtils.getId("wy_activity_web_game", "layout"));
        // Keeps the screen on while the game runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        overridePendingTransition(0, 0);
        WyGame.onCreate(this);
        WyGame.setSwitchAccountListener(new LogoutListener(WebGameActivity.this));
        if (getIntent() != null) {
            gameUrl = getIntent().getStringExtra("webGameUrl");
        }
        // Intent中没有地址时，依次使用配置中的地址
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = AppConfig.defaultGameUrl;
        }
        if (TextUtils.isEmpty(gameUrl)) {
            gameUrl = AppConfig.fallbackGameUrl;
        }
        // initWebView must come first, because it assigns webView and window, which reloadGameUrl
        // and later callbacks use.
        initWebView();
        reloadGameUrl();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WyGame.onDestroy(this);
        // Views are removed before destroy; super.onDestroy and WyGame.onDestroy have already run
        // by this point.
        webView.removeAllViews();
        webView.destroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. With no history left, it asks WyGame to run its
        // exit flow and reapplies full screen 500 ms later. Every path except a handled goBack
        // returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 返回键
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                new Handler().postDelayed(new ImmersiveRunnable(this), 500);
                WyGame.exit(this, new ExitListener(this));
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WyGame.onNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WyGame.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WyGame.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        WyGame.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on every resume, using the window captured in initWebView.
        DeviceInfo.applyFullScreen(window);
        WyGame.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WyGame.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        WyGame.onStop(this);
    }
}
