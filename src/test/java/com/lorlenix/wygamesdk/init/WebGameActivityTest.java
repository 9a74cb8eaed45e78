/*
 * Drives WebGameActivity under Robolectric with RecordingWebView as the WebView shadow, so each
 * test can assert the exact URLs and javascript: callbacks the activity loads. A test starts the
 * activity with an intent carrying webGameUrl, then plays the page's part: it calls the WyGameSdk
 * bridge on a separate thread, or calls the activity's WebViewClient directly. Before each test
 * the shared load list is emptied and ResourceUtils' static lastClickTime is zeroed, so loads and
 * clicks from earlier tests do not carry over. The tests cover link routing, error handling, a
 * splash page that holds back the init result, and a login, pay, role and switch-account round
 * trip through the bridge.
 */
package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class WebGameActivityTest extends SdkTestBase {
    /**
     * Every init callback result as "ok:" or "fail:" plus its message, in arrival order; tests
     * poll it to know when init has answered.
     */
    private final List<String> init = new ArrayList<>();
    private final IResult<String> initCb = new IResult<String>() {
        @Override
        public void onSuccess(String msg) {
            init.add("ok:" + msg);
        }

        @Override
        public void onFail(String msg) {
            init.add("fail:" + msg);
        }
    };
    /**
     * Set by start() or directly by a test, so view() looks up ids in whichever activity is
     * current.
     */
    private Activity activity;

    @Before
    public void clear() {
        RecordingWebView.loads.clear();
        // ResourceUtils keeps lastClickTime in a static field, which would otherwise survive from
        // the previous test in the same JVM.
        ReflectionHelpers.setStaticField(ResourceUtils.class, "lastClickTime", 0L);
    }

    private WebGameActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the WebView and its
        // client exist when this returns.
        WebGameActivity game = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();
        activity = game;
        return game;
    }

    private View view(String id) {
        return activity.findViewById(ResourceUtils.getId(id, "id"));
    }

    /** The page calls the bridge the way WebView does: on its own JavaBridge thread. */
    private void page(String method, Object... args) throws Exception {
        // The object the activity registered under the name WyGameSdk, which is the name the
        // page's script calls it by.
        Object bridge = shadowOf((WebView) view("web_game_view")).getJavascriptInterface("WyGameSdk");
        // Parameter types come from the arguments: a Boolean maps to primitive boolean and
        // anything else to String, so page("wyPay", json) finds wyPay(String) and page("wyLogin")
        // finds the no-argument method.
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i] instanceof Boolean ? boolean.class : String.class;
        }
        // join() makes the bridge call finish before page() returns, but any work the bridge posts
        // to the main looper runs later, which is why callers follow page() with waitUntil.
        Thread thread = new Thread(() -> {
            try {
                bridge.getClass().getMethod(method, types).invoke(bridge, args);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
    }

    private boolean loaded(String url) {
        // Takes the same lock loadUrl adds under, since loads triggered by the bridge can come
        // from a thread other than the test thread.
        synchronized (RecordingWebView.loads) {
            return RecordingWebView.loads.contains(url);
        }
    }

    @Test
    public void startWithUrlLoadsItOnce() {
        String url = server.baseUrl() + "game.html";
        start(new Intent().putExtra("webGameUrl", url));

        // A singleton list proves the URL was loaded once and that nothing else, such as a
        // javascript: call, was loaded at start.
        assertEquals(Collections.singletonList(url), RecordingWebView.loads);
    }

    /** The request WebView hands to onReceivedError: for the page itself, or for one of its resources. */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        // The proxy answers getUrl with the parsed URL and every other method with the mainFrame
        // flag, so isForMainFrame reports it; a method with a non-boolean return type would fail
        // to cast.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : mainFrame);
    }

    @Test
    public void otherSitesOpenInTheBrowserAndOnlyAFailedPageCloses() {
        String url = server.baseUrl() + "game.html";
        WebGameActivity game = start(new Intent().putExtra("webGameUrl", url));
        WebView web = (WebView) view("web_game_view");
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Same host as the game page: false lets the WebView load it in place.
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "level2.html"));
        // A different host returns true, and the activity instead fires an ACTION_VIEW intent for
        // that URL, read back below.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/page"));
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/page", browser.getDataString());

        // A failed sub-resource (not the main frame, null error) must leave the activity running.
        client.onReceivedError(web, request(server.baseUrl() + "logo.png", false), null);
        assertFalse(game.isFinishing());
        // Only a main-frame failure, here a host lookup error, finishes the activity.
        client.onReceivedError(web, request(url, true), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertTrue(game.isFinishing());
    }

    @Test
    public void splashLoadsConfiguredUrlAndReportsInitWhenClosed() {
        String splash = server.baseUrl() + "splash.html";
        // With these settings init opens WebGameActivity on the splash URL and holds its result
        // until the splash closes.
        server.settings().put("notifyInitOnClose", true);
        server.settings().put("defaultGameUrl", splash);
        // A plain Activity stands in for the game's own activity that calls WyGame.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(activity);
        WyGame.init("id", "key", activity, initCb);
        // Init answers asynchronously, so poll until it has started the next activity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebGameActivity.class.getName(), next.getComponent().getClassName());
        // The init callback has not fired yet because the splash is still to be shown.
        assertTrue(init.isEmpty());

        WebGameActivity splashActivity = start(next);
        assertEquals(Collections.singletonList(splash), RecordingWebView.loads);
        WebView web = (WebView) view("web_game_view");
        // Navigating to the wy_close_splash scheme is the splash page's done signal: it finishes
        // the activity and delivers the held init success.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "wy_close_splash://done");

        assertTrue(splashActivity.isFinishing());
        assertEquals(Collections.singletonList("ok:初始化成功"), init);
    }

    @Test
    public void pageLogsInPaysCommitsRoleAndSwitchesAccount() throws Exception {
        // Init runs after the activity is up so the bridge calls below have an initialized SDK;
        // the wait ensures init has answered.
        start(new Intent().putExtra("webGameUrl", server.baseUrl() + "game.html"));
        WyGame.init("id", "key", activity, initCb);
        waitUntil(() -> !init.isEmpty());

        page("wyLogin");
        waitUntil(() -> view("wy_visitor_login_btn") != null);
        view("wy_visitor_login_btn").performClick();
        // The first login of the device ends at the privacy page.
        waitUntil(() -> view("wy_back_login_btn") != null);
        view("wy_back_login_btn").performClick();
        // Wait for any wyLogin_ callback first, then check it is the success one carrying uid
        // 100001 and the token the server holds for it.
        waitUntil(() -> RecordingWebView.loads.stream().anyMatch(u -> u.startsWith("javascript:wyLogin_")));
        Map<String, String> account = server.account("100001");
        assertTrue(loaded("javascript:wyLogin_Success_Callback('100001','" + account.get("token") + "')"));

        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        // wyPay takes one JSON string with an order and a user; the cp_order_id inside it is
        // checked in the order/create request.
        page("wyPay", "{\"order\":{\"server\":\"s1\",\"item\":\"60 gems\",\"item_id\":\"gem60\",\"role_id\":\"r1\","
                + "\"role_level\":\"10\",\"role_name\":\"hero\",\"cp_order_id\":\"cp-1\",\"amount\":\"6\","
                + "\"cp_extra_info\":\"x\"},\"user\":{\"id\":\"100001\"}}");
        waitUntil(() -> view("wy_close_btn") != null);
        // payExtra holds the id of the order just created; markPaid uses it so the later paid
        // check finds the order settled.
        String orderId = WyGameHandler.payExtra;
        JsonObject order = server.requests("order/create").get(0);
        assertEquals("cp-1", order.getAsJsonObject("order").get("cp_order_id").getAsString());
        // Closing the pay page leads to the screen with the already-paid button; pressing it after
        // markPaid makes the SDK report wyPay_Callback with the success text.
        view("wy_close_btn").performClick();
        waitUntil(() -> view("wy_already_complete_pay_tv") != null);
        server.markPaid(orderId);
        view("wy_already_complete_pay_tv").performClick();
        waitUntil(() -> loaded("javascript:wyPay_Callback('支付成功')"));

        page("wyCommitRoleInfo", "{\"role\":{\"server\":\"s1\",\"level\":\"10\",\"name\":\"hero\",\"id\":\"r1\"},"
                + "\"user\":{\"id\":\"100001\"}}");
        // The role is sent in the background, so wait for the server to have exactly one role
        // request.
        waitUntil(() -> server.requests("role").size() == 1);
        assertEquals("hero", server.requests("role").get(0).getAsJsonObject("role").get("name").getAsString());

        page("wySwitchAccount");
        waitUntil(() -> view("wy_switch_account_ll") != null);
        // The float ball's switch-account item tells the game through this listener.
        WyGame.sSwitchAccountListener.onLogout();
        assertTrue(loaded("javascript:wySwitchAccountListener()"));
        // Switching account in the web game reports to the page instead of opening the login
        // dialog.
        assertNull(view("wy_visitor_login_btn"));
    }
}
