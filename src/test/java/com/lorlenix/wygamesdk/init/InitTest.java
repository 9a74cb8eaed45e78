/*
 * Calls WyGame.init against the game server and checks the settings applied, the empty-key toast,
 * base-URL failover with a saved index, retries when init keeps failing, and redirect handling.
 * init() builds an activity, calls onCreate before init and waits for the first callback, which
 * lands in calls as "ok:" or "fail:" plus the message. useBaseUrls replaces the single URL that
 * SdkTestBase set up and points the global domain at the first entry.
 */
package com.lorlenix.wygamesdk.init;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import sdk.core.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class InitTest extends SdkTestBase {
    /**
     * Nothing listens on port 1 of the loopback address, so requests to it fail to connect.
     */
    private static final String DEAD = "http://127.0.0.1:1/";

    /**
     * Tests compare the whole list, so one init must give exactly one callback.
     */
    private final List<String> calls = new ArrayList<>();

    /** The game's init callback: records "ok:<msg>" or "fail:<msg>". */
    private final IResult<String> initResult = new IResult<String>() {
        @Override
        public void onSuccess(String msg) {
            calls.add("ok:" + msg);
        }

        @Override
        public void onFail(String msg) {
            calls.add("fail:" + msg);
        }
    };

    private void init() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(activity);
        WyGame.init("id", "key", activity, initResult);
        // Stops at the first callback; a second one would still show up in the list asserts.
        waitUntil(() -> !calls.isEmpty());
    }

    private void useBaseUrls(String... urls) {
        RetrofitUtils.BaseUrlLists = new ArrayList<>(Arrays.asList(urls));
        // The global domain starts at the first URL; the SDK moves along BaseUrlLists from there.
        RetrofitUrlManager.getInstance().setGlobalDomain(urls[0]);
    }

    @Test
    public void initAppliesServerSettings() {
        server.settings().put("channel", "5");
        server.settings().put("customerQq", "10086");
        server.settings().put("floatBallHidden", true);

        init();

        assertEquals(Arrays.asList("ok:初始化成功"), calls);
        assertEquals("5", FusionUtil.getInstance().channelNum);
        assertEquals("10086", AppConfig.customerQq);
        assertEquals(true, AppConfig.floatBallHidden);
        // The "apl" request may come after the init callback, so the test waits for it.
        waitUntil(() -> server.requests("apl").size() == 1);
    }

    @Test
    public void emptyKeyOnlyToasts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(activity);
        // An empty key gives only a toast: no callback and no init request.
        WyGame.init("id", "", activity, initResult);

        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("初始化参数错误:true  false", ShadowToast.getTextOfLatestToast());
        assertEquals(0, calls.size());
        assertEquals(0, server.requests("init").size());
    }

    @Test
    public void savedLastUrlDownFailsOverToFirst() {
        // The last session was answered by the second URL; now only the first one is up.
        SpUtils.getInstance().putString("base_url_index", "1");
        // Saved index "1" picks the dead URL; init fails over to index 0 and saves "0".
        useBaseUrls(server.baseUrl(), DEAD);

        init();

        assertEquals(Arrays.asList("ok:初始化成功"), calls);
        assertEquals("0", SpUtils.getInstance().getString("base_url_index"));
    }

    @Test
    public void serverDownRetriesEveryUrlThenFails() {
        // The first URL is dead and the server fails init, so every URL fails.
        useBaseUrls(DEAD, server.baseUrl());
        server.failInit(100);

        init();

        assertEquals(Arrays.asList("fail:连接服务器失败，请检查网络"), calls);
        // Three init requests reach the server before the failure is reported.
        assertEquals(3, server.requests("init").size());
    }

    @Test
    public void redirectAnsweredByRedirectGoesOn() {
        GameServer other = GameServer.start();
        try {
            // The servers redirect to each other: the first request to server goes to other, other
            // sends it back, and server answers that second request.
            server.redirectTo(other.baseUrl() + "init");
            other.redirectTo(server.baseUrl() + "init");

            init();

            assertEquals(Arrays.asList("ok:初始化成功"), calls);
            // Two init requests at server and one at other trace that chain.
            assertEquals(2, server.requests("init").size());
            assertEquals(1, other.requests("init").size());
            // The URL that finally answered is saved under "wyRedirectUrl".
            assertEquals(server.baseUrl() + "init", SpUtils.getInstance().getString("wyRedirectUrl"));
        } finally {
            // Stops the extra server even when an assertion fails.
            other.stop();
        }
    }

    @Test
    public void redirectToDeadUrlFails() {
        GameServer gone = GameServer.start();
        // Starting and stopping a server gives a URL with nothing behind it.
        gone.stop();
        // A redirect to that URL fails init with the connection-failure message.
        server.redirectTo(gone.baseUrl() + "init");

        init();

        assertEquals(Arrays.asList("fail:连接服务器失败，请检查网络"), calls);
    }
}
