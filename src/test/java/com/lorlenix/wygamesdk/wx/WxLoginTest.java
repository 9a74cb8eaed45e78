package com.lorlenix.wygamesdk.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import game.wxapi.WXEntryActivity;

/** WeChat login: the first screen asks WeChat, WXEntryActivity hands the code back, the presenter logs in. */
@RunWith(RobolectricTestRunner.class)
public class WxLoginTest extends WeChatTestBase {

    @Test
    public void codeFromWeChatLogsInAndReachesTheGame() {
        installWeChat();
        startGame("1");
        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, false, "0", login);
        // Lets the login screen appear before its WeChat button is looked up.
        ShadowLooper.idleMainLooper();
        activity.findViewById(ResourceUtils.getId("wy_wx_login_btn", "id")).performClick();
        // Set while the first screen waits on WeChat. The answer arriving in WXEntryActivity
        // clears it.
        assertTrue(FirstLoginFragment.isWxLogin);

        // WeChat comes to the front, the user agrees, WeChat answers and the game returns.
        game.pause();
        WXEntryActivity entry = answerAuth(OK, "wx-code-1");
        assertTrue(entry.isFinishing());
        assertFalse(FirstLoginFragment.isWxLogin);
        game.resume();

        // The first login of the device ends at the privacy page.
        int accept = ResourceUtils.getId("wy_back_login_btn", "id");
        waitUntil(() -> activity.findViewById(accept) != null);
        activity.findViewById(accept).performClick();
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals("ok", login.calls.get(0).substring(0, 2));
        // The code WeChat handed back is what reaches login/weixin, and the server keeps it on the
        // new account.
        assertEquals("wx-code-1", server.requests("login/weixin").get(0).get("code").getAsString());
        assertEquals("wx-code-1", server.account(login.data.getUid()).get("wx"));
    }
}
