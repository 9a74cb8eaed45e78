/*
 * Starts GameServer, points RetrofitUtils at it, builds WebGameActivity and then calls WyGame.init
 * as a host app would. Each wy.calls entry is then replayed in order. After init and after every
 * call, settle pumps the Robolectric main looper while report prints each new server request,
 * WebView load, toast, dialog and SDK screen once, using the counters kept in fields. In the same
 * loop, tap clicks the next visible player button. The server is stopped in finally even when a
 * step throws.
 */
package com.lorlenix.wygamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.init.RecordingWebView;
import com.lorlenix.wygamesdk.init.WebGameActivity;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

/**
 * The start command: runs the H5 game shell (WyApplication + WebGameActivity) under Robolectric against
 * the game-server stand-in and plays the page's bridge calls, printing what happens.
 * <pre>
 * mvn -q test -Dtest=Launcher -Dwy.url=https://game.example/ -Dwy.calls='wyLogin;wyPay {...};back'
 * </pre>
 * wy.url: the game URL (none: the configured one). wy.calls: ';'-separated page calls "name" or
 * "name argument" (wyLogin, wyPay json, wyCommitRoleInfo json, wySwitchAccount, wyAutoSwitchLogin true),
 * plus "back" for the back key. The player's part is the simplest way through each screen: the visitor
 * login, the privacy page's back, paying the order, logging in with the selected saved account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class Launcher {
    /**
     * Only requests to these paths are printed; bodies sent to other paths go unreported.
     */
    private static final String[] SERVER_PATHS = {"init", "apl", "login", "order/create", "order/check", "role", "event"};
    /**
     * The order is the priority: each pass taps only the first visible id here that has not been
     * tapped yet.
     */
    private static final String[] PLAYER_TAPS = {"wy_visitor_login_btn", "wy_back_login_btn", "wy_close_btn",
            "wy_already_complete_pay_tv", "wy_login_btn"};

    private WebGameActivity activity;
    private int loadsShown;
    private int toastsShown;
    private int dialogsShown;
    private String screen = "";
    private boolean initDone;
    private String orderId;
    private final Map<String, Integer> requestsShown = new HashMap<>();
    /**
     * Identity-based, so each View object is tapped at most once. A screen that is rebuilt gives
     * new View objects, which can be tapped again.
     */
    private final Set<View> tapped = Collections.newSetFromMap(new IdentityHashMap<>());

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start();
        try {
            // This must happen before RetrofitUtils.getInstance first runs, because its
            // constructor reads the list only once.
            RetrofitUtils.BaseUrlLists = new ArrayList<>(Collections.singletonList(server.baseUrl()));
            RetrofitUrlManager.getInstance().setGlobalDomain(server.baseUrl());
            print("server", server.baseUrl());

            String url = System.getProperty("wy.url", "");
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("webGameUrl", url);
            }
            print("start", "WebGameActivity" + (TextUtils.isEmpty(url) ? " (no url)" : " webGameUrl=" + url));
            activity = Robolectric.buildActivity(WebGameActivity.class, intent).setup().get();

            // The host app's part: WebGameActivity never calls init itself.
            WyGame.init(System.getProperty("wy.appId", "id"), System.getProperty("wy.appKey", "key"), activity, new IResult<String>() {
                @Override
                public void onSuccess(String msg) {
                    initDone = true;
                    print("init", "ok: " + msg);
                }

                @Override
                public void onFail(String msg) {
                    initDone = true;
                    print("init", "fail: " + msg);
                }
            });
            // initDone stays false until a callback arrives, so if init never answers, settle
            // waits the full 30 s.
            settle(server);

            // An empty property splits into one "" entry, which is skipped. "wyLogin; back" plays
            // "wyLogin" and then "back".
            for (String call : System.getProperty("wy.calls", "").split(";")) {
                call = call.trim();
                if (!call.isEmpty()) {
                    play(call);
                    settle(server);
                }
            }
        } finally {
            server.stop();
        }
    }

    /** One page call, made on a JavaBridge thread as WebView does; "back" presses the back key. */
    private void play(String call) throws Exception {
        int space = call.indexOf(' ');
        String name = space < 0 ? call : call.substring(0, space);
        // The call is split at the first space only, so "wyPay {"a": 1}" gives the name "wyPay"
        // and the argument "{"a": 1}" with its inner spaces kept.
        String arg = space < 0 ? null : call.substring(space + 1).trim();
        print("page", name + "(" + (arg == null ? "" : arg) + ")");
        if (name.equals("back")) {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return;
        }
        WebView web = activity.findViewById(ResourceUtils.getId("web_game_view", "id"));
        Object bridge = shadowOf(web).getJavascriptInterface("WyGameSdk");
        Thread thread = new Thread(() -> {
            try {
                Method method = arg == null ? bridge.getClass().getMethod(name)
                        : bridge.getClass().getMethod(name, name.equals("wyAutoSwitchLogin") ? boolean.class : String.class);
                method.setAccessible(true);
                if (arg == null) {
                    method.invoke(bridge);
                } else {
                    // parseBoolean gives true only for "true" in any case; anything else passes
                    // false.
                    method.invoke(bridge, name.equals("wyAutoSwitchLogin") ? (Object) Boolean.parseBoolean(arg) : arg);
                }
            } catch (Exception e) {
                print("page", "no such call: " + call + " (" + e + ")");
            }
        }, "JavaBridge");
        thread.start();
        // join makes play return only after the bridge method returns; work it posted to the main
        // looper runs later, in settle.
        thread.join();
    }

    /** Runs the main looper until init has answered and nothing changes for 2 s (30 s at most), printing and taking the player's taps. */
    private void settle(GameServer server) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        // The loop continues while under 30 s and either less than 2 s has passed since the last
        // change or init is still pending. A change at 1.5 s restarts the 2 s quiet window.
        while (System.currentTimeMillis() < end && (System.currentTimeMillis() - quietSince < 2000 || !initDone)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The non-short-circuit | runs tap even when report found changes; with || a pass that
            // printed something would skip tapping.
            if (report(server) | tap(server)) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
        }
    }

    private boolean report(GameServer server) {
        boolean changed = false;
        for (String path : SERVER_PATHS) {
            List<JsonObject> bodies = server.requests(path);
            // requestsShown holds the per-path count already printed, so only bodies that arrived
            // since the last pass are printed.
            for (int i = requestsShown.getOrDefault(path, 0); i < bodies.size(); i++) {
                print("server", "got " + path + " " + bodies.get(i));
                changed = true;
            }
            requestsShown.put(path, bodies.size());
        }
        // The recorded loads are read while holding the list's own lock.
        synchronized (RecordingWebView.loads) {
            for (; loadsShown < RecordingWebView.loads.size(); loadsShown++) {
                String url = RecordingWebView.loads.get(loadsShown);
                if (url.contains("/pay/")) {
                    // The last path segment of a pay URL becomes the order id: ".../pay/123" gives
                    // "123". If no pay URL was seen, orderId stays null.
                    orderId = url.substring(url.lastIndexOf('/') + 1);
                }
                print("webview", url);
                changed = true;
            }
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            // The toast text is read from the shadow's "text" field by reflection.
            print("toast", ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"));
            changed = true;
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog dialog = dialogs.get(dialogsShown);
            print("dialog", dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView()));
            changed = true;
        }
        View sdk = activity.findViewById(ResourceUtils.getId("wy_content_fl", "id"));
        // When wy_content_fl is not found, the screen text is "", which prints as "(closed)".
        String now = sdk == null ? "" : texts(sdk);
        if (!now.equals(screen)) {
            screen = now;
            print("screen", now.isEmpty() ? "(closed)" : now);
            changed = true;
        }
        return changed;
    }

    private boolean tap(GameServer server) {
        for (String id : PLAYER_TAPS) {
            View v = activity.findViewById(ResourceUtils.getId(id, "id"));
            if (v != null && v.isShown() && tapped.add(v)) {
                if (id.equals("wy_already_complete_pay_tv")) {
                    // The order is marked paid on the server before the click, so the order check
                    // the click triggers already finds it paid.
                    server.markPaid(orderId);
                    print("server", "order " + orderId + " paid");
                }
                print("tap", id);
                v.performClick();
                // Returning after one tap lets the next pass report the screen that results before
                // anything else is tapped.
                return true;
            }
        }
        return false;
    }

    private static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join(" | ", out);
    }

    private static void collect(View view, List<String> out) {
        // isShown also checks ancestors, so hidden subtrees add no text.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            // Newlines are replaced so each screen or dialog prints on a single line.
            out.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void print(String what, String text) {
        System.out.println("[" + what + "] " + text);
    }
}
