/*
 * Binds WeChat from the float-ball sidebar against the test server. askWeChatFromSidebar installs
 * WeChat, starts the game on channel 1, logs in as a visitor and taps the bind entry, which leaves
 * the sidebar's back disabled. Each test then feeds WXEntryActivity a SendAuth answer through
 * answerAuth and checks the result. An agreed code ends up on the account with a success toast, a
 * cancel finishes with no wx/bind request, and a refusal from the server shows the server's
 * message. Buttons are found by their text, so the entry counts as gone when no button in the
 * decor view carries it.
 */
package com.lorlenix.wygamesdk.wx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import game.wxapi.WXEntryActivity;

/** Binding WeChat from the float-ball sidebar: WXEntryActivity sends the code to wx/bind. */
@RunWith(RobolectricTestRunner.class)
public class WxSidebarTest extends WeChatTestBase {

    /** Logs in, opens the sidebar and taps its bind-WeChat entry. */
    private LoginInfo askWeChatFromSidebar() {
        installWeChat();
        startGame("1");
        LoginInfo info = visitorLogin();
        ShadowLooper.idleMainLooper();
        FloatingMagnetView.showFloatBallSidebar();
        findButton(activity.getWindow().getDecorView(), text("wy_sidebar_bind_wx")).performClick();
        // The tap turns the sidebar's back off while WeChat is asked, and each test expects it on
        // again once the answer is handled.
        assertFalse(FloatBallSidebarFrameLayout.isBackEnable);
        return info;
    }

    private static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    /**
     * Depth-first search from view that returns the first Button whose text equals text, or null
     * when none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Button sidebarEntry() {
        return findButton(activity.getWindow().getDecorView(), text("wy_sidebar_bind_wx"));
    }

    @Test
    public void codeBindsWeChatToTheAccount() {
        LoginInfo info = askWeChatFromSidebar();

        WXEntryActivity entry = answerAuth(OK, "wx-bind-1");
        // Unlike the cancel case, finishing here waits on the wx/bind reply, so the test polls
        // until the entry activity finishes.
        waitUntil(entry::isFinishing);

        assertEquals("wx-bind-1", server.account(info.getUid()).get("wx"));
        assertEquals(text("wy_wx_bind_success"), ShadowToast.getTextOfLatestToast());
        assertTrue(FloatBallSidebarFrameLayout.isBackEnable);
        // No button carrying the bind text is left in the window after the answer.
        assertNull(sidebarEntry());
    }

    @Test
    public void cancelledAuthFinishesWithoutBinding() {
        askWeChatFromSidebar();

        WXEntryActivity entry = answerAuth(BaseResp.ErrCode.ERR_USER_CANCEL, null);

        assertTrue(entry.isFinishing());
        assertTrue(FloatBallSidebarFrameLayout.isBackEnable);
        assertNull(sidebarEntry());
        // A cancelled answer sends no code to the server.
        assertTrue(server.requests("wx/bind").isEmpty());
    }

    @Test
    public void refusedBindShowsTheServerMessage() {
        askWeChatFromSidebar();
        // failNext makes the next wx/bind call fail with this message, and the toast must show it
        // word for word.
        server.failNext("wx/bind", "该微信已绑定其他账号");

        WXEntryActivity entry = answerAuth(OK, "wx-bind-2");
        waitUntil(entry::isFinishing);

        assertEquals("该微信已绑定其他账号", ShadowToast.getTextOfLatestToast());
    }
}
