/*
 * Channel "3" tests where the channel SDK handles sign-in, billing and exit. ChannelSdk.records is
 * a static list of the calls the channel received, cleared before each test so tests do not see
 * each other's entries. channelLogin signs in through the channel and expects exactly one
 * callback.
 */
package com.lorlenix.wygamesdk.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.pay.GameTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import channel.ChannelSdk;

/** Channel "3": the channel owns sign-in, billing and exit. */
@RunWith(RobolectricTestRunner.class)
public class FusionChannelTest extends GameTestBase {

    @Before
    public void clearChannel() {
        // records is static, so entries from an earlier test would otherwise remain.
        ChannelSdk.records.clear();
    }

    private LoginInfo channelLogin() {
        Result<LoginInfo> channel = new Result<>();
        WyGame.login(activity, channel);
        // The channel answers the login synchronously and only once.
        assertEquals(1, channel.calls.size());
        return channel.data;
    }

    @Test
    public void channelAccountLogsInThroughFusionLoginAndRegistersOnce() {
        startGame("3");
        LoginInfo account = channelLogin();
        List<String> registered = new ArrayList<>();
        WyGame.setRegisterAccountListener(info -> registered.add(info.getUid()));

        Result<LoginInfo> first = new Result<>();
        // The same channel token and uid are sent twice; the second call is made only after the
        // first has answered.
        WyGame.fusionSdkLogin("pf3", "3", account.getToken(), account.getUid(), first);
        waitUntil(() -> !first.calls.isEmpty());
        Result<LoginInfo> again = new Result<>();
        WyGame.fusionSdkLogin("pf3", "3", account.getToken(), account.getUid(), again);
        waitUntil(() -> !again.calls.isEmpty());

        String uid = first.data.getUid();
        // Both logins resolve to one SDK uid, the register listener fires only for the first, and
        // the channel receives a register record with that uid.
        assertEquals(uid, again.data.getUid());
        assertEquals(Collections.singletonList(uid), registered);
        assertTrue(ChannelSdk.records.contains("register:pf3:" + uid));
    }

    @Test
    public void payGoesToChannelBilling() {
        startGame("3");
        channelLogin();
        Result<String> cb = new Result<>();
        pause();
        WyGame.pay(activity, payment("6"), cb);

        // The game's callback gets the failure message straight away while the channel records a
        // pay call with a "cp-" order number and amount 6; no order is created on the server.
        assertEquals(Collections.singletonList("fail:支付失败"), cb.calls);
        assertTrue(ChannelSdk.records.get(ChannelSdk.records.size() - 1).matches("pay:cp-\\d+:6"));
        assertTrue(server.requests("order/create").isEmpty());
    }

    @Test
    public void exitGoesToChannelWithoutDialog() {
        startGame("3");
        List<String> exits = new ArrayList<>();
        WyGame.exit(activity, () -> exits.add("exit"));

        // Exit shows no dialog, only the channel gets "exit", and the game's exit callback is not
        // called.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singletonList("exit"), ChannelSdk.records);
        assertTrue(exits.isEmpty());
    }
}
