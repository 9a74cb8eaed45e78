package com.lorlenix.wygamesdk.fast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.fast.OneClickUtils;
import com.lorlenix.wygamesdk.pay.GameTestBase;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * One-click login with the number-auth stand-in. The status, code and id literals of OneClickUtils
 * are blank (hidden), so the flow is run as written: this pins where it ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OneClickLoginTest extends GameTestBase {

    @Test
    public void setUpAtInitThenEndsAtTheAuthPageCloseButton() {
        // Both settings are put before startGame, so init's answer turns one-click setup on.
        server.settings().put("fastLoginKey", "fast-key");
        server.settings().put("fastLoginEnabled", true);
        startGame("1");
        // The test waits for the token step started at init before opening the login.
        waitUntil(() -> OneClickUtils.getInstance().tokenSucceeded);

        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, false, "0", login);
        // Lets the login screen build, so the fast-login button can be looked up.
        ShadowLooper.idleMainLooper();
        View fastButton = activity.findViewById(ResourceUtils.getId("wy_fast_login_btn", "id"));
        assertEquals(View.VISIBLE, fastButton.getVisibility());
        fastButton.performClick();

        // The auth page hands its title bar to OneClickUtils's delegate, which looks the close
        // button up by a blank id ("", "") and gets null.
        NullPointerException crash = assertThrows(NullPointerException.class, ShadowLooper::idleMainLooper);
        // The innermost frame is onViewCreated.
        assertEquals("onViewCreated", crash.getStackTrace()[0].getMethodName());
        // Nothing follows: no token, no login request, no answer to the game.
        ShadowLooper.idleMainLooper();
        assertTrue(server.requests("login").isEmpty());
        assertTrue(login.calls.isEmpty());
    }
}
