/*
 * Drives the floating ball that appears after a visitor login on channel "1": showing it, opening
 * and closing its sidebar, dragging it to an edge, hiding it by a server setting, a notification
 * on it, and switching account or binding a phone from the sidebar. Each test starts the game,
 * logs in, then looks overlay views up in the activity's window by type, resource id or shown
 * text. A null from ball() or sidebar() means that view is no longer in the view tree, not merely
 * invisible.
 */
package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FloatBallTest extends OverlayTestBase {

    /**
     * First FloatingMagnetView in the activity's window, or null when none is attached.
     */
    private FloatingMagnetView ball() {
        return find(FloatingMagnetView.class);
    }

    /**
     * First sidebar view in the window, or null once the sidebar has been removed.
     */
    private FloatBallSidebarFrameLayout sidebar() {
        return find(FloatBallSidebarFrameLayout.class);
    }

    @Test
    public void loginShowsTheBallWhichOpensTheSidebar() {
        startGame("1");
        visitorLogin();

        assertEquals(View.VISIBLE, ball().getVisibility());
        ball().performClick();

        assertNotNull(sidebar());
        // Entries are matched by the text of their string resources, so the test follows whatever
        // labels the resources hold; the entry name is the assertion message when one is missing.
        for (String entry : new String[]{"wy_bind_phone", "wy_sidebar_bind_wx", "wy_sidebar_share_wx", "wy_sidebar_switch_account"}) {
            assertNotNull(entry, findText(text(entry)));
        }
        // A click on the sidebar's own root closes it, and the null below shows it was taken out
        // of the window.
        sidebar().performClick();
        assertNull(sidebar());
    }

    @Test
    public void draggedBallSnapsToTheNearerEdge() {
        startGame("1");
        visitorLogin();
        // Lets pending layout run first so the parent's width and the ball's width are not zero.
        ShadowLooper.idleMainLooper();
        FloatingMagnetView ball = ball();
        // Width of the container the ball moves in, which is the range its x position snaps
        // within.
        int width = ((View) ball.getParent()).getWidth();
        long now = SystemClock.uptimeMillis();

        // Gesture: press near the left edge at x=10, drag to 70% of the width, release there; all
        // three events share one timestamp.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 200, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, width * 0.7f, 250, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, width * 0.7f, 250, 0));

        // Released past the middle, the ball sits flush with the right edge: with a width of 1000
        // and a 100-wide ball, x is 900. Tolerance 0.5 allows for float positions.
        assertEquals(width - ball.getWidth(), ball.getX(), 0.5);
        // A drag must not count as a click, so the sidebar stays closed.
        assertNull(sidebar());
    }

    @Test
    public void hiddenBySettingNoBall() {
        // Settings are put before startGame so init already returns the hidden flag.
        server.settings().put("floatBallHidden", true);
        startGame("1");
        visitorLogin();

        assertNull(ball());
    }

    @Test
    public void notificationShowsOnTheBallUntilTapped() {
        startGame("1");
        visitorLogin();

        WyGame.floatBallNotification("text", "sign");

        // The notification text is drawn on the ball; one tap hides it as GONE but leaves the view
        // in the tree, so findText still finds it.
        assertEquals(View.VISIBLE, findText("text").getVisibility());
        ball().performClick();
        assertEquals(View.GONE, findText("text").getVisibility());
    }

    @Test
    public void switchAccountTellsTheGameAndOpensTheLogin() {
        startGame("1");
        visitorLogin();
        // One-element array so the lambda can count how many times the game's switch-account
        // listener runs.
        int[] logouts = {0};
        WyGame.setSwitchAccountListener(() -> logouts[0]++);
        ball().performClick();

        findText(text("wy_sidebar_switch_account")).performClick();

        assertEquals(1, logouts[0]);
        assertNull(sidebar());
        // Switching account closes the sidebar, shows the login dialog and hides the ball while
        // that dialog is up.
        assertTrue(LoginViewDialogFrame.isShowing);
        assertEquals(View.GONE, ball().getVisibility());
    }

    @Test
    public void boundPhoneReturnsToTheSidebarWithoutTheEntry() {
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", true);
        startGame("1");
        visitorLogin();
        ball().performClick();

        findText(text("wy_bind_phone")).performClick();
        // Opening the bind-phone page replaces the sidebar.
        ShadowLooper.idleMainLooper();
        assertNull(sidebar());
        EditText phone = find(EditText.class, v -> v.getId() == ResourceUtils.getId("wy_phone_num_et", "id"));
        phone.setText("13800000001");
        find(View.class, v -> v.getId() == ResourceUtils.getId("wy_get_verification_code_btn", "id")).performClick();
        // The verification code is only known once the server has recorded it for this number, so
        // the test waits for it before typing it in.
        waitUntil(() -> server.smsCode("13800000001") != null);
        find(EditText.class, v -> v.getId() == ResourceUtils.getId("wy_verification_code_et", "id")).setText(server.smsCode("13800000001"));
        find(View.class, v -> v.getId() == ResourceUtils.getId("wy_finish_btn", "id")).performClick();

        // After binding, the sidebar comes back by itself; the bind-phone entry is gone and
        // switch-account remains.
        waitUntil(() -> sidebar() != null);
        assertFalse(LoginViewDialogFrame.isShowing);
        assertNull(findText(text("wy_bind_phone")));
        assertNotNull(findText(text("wy_sidebar_switch_account")));
    }
}
