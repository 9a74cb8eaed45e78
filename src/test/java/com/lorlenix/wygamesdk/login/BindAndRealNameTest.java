/*
 * Checks the phone-binding and real-name screens that can follow a visitor login, as chosen by the
 * server actions mobile and real_name: "0" shows them with a way to close or skip, "1" hides the
 * close buttons. It also covers the no-remind-again option and a real-name request made by the
 * game itself. ScreenTestBase helpers start the game, open the dialog, type, click, enter SMS
 * codes and accept privacy; each test waits for the callback and then reads what the server stored
 * for the account.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BindAndRealNameTest extends ScreenTestBase {
    private static final String PHONE = "13900000002";
    /**
     * A well-formed 18-character ID number, used wherever the check must pass.
     */
    private static final String ID_CARD = "11010519491231002X";

    /**
     * Returns right after the visitor click; the caller waits for whichever screen comes next.
     */
    private Result<LoginInfo> visitorLoginFromDialog() {
        Result<LoginInfo> login = openLoginDialog();
        click("wy_visitor_login_btn");
        return login;
    }

    private void verifyName(String name, String idCard) {
        type("wy_real_name_et", name);
        type("wy_real_id_card_et", idCard);
        click("wy_finish_btn");
    }

    @Test
    public void bindsPhoneThenVerifiesNameThenLogsIn() {
        startGame("0");
        server.setAction("*", "mobile", "0");
        server.setAction("*", "real_name", "0");
        Result<LoginInfo> login = visitorLoginFromDialog();

        waitUntil(() -> view("wy_bind_phone_btn") != null);
        click("wy_bind_phone_btn");
        enterSmsCode(PHONE);
        click("wy_finish_btn");
        waitUntil(() -> view("wy_real_id_card_et") != null);
        // With real_name set to "0" the real-name screen keeps its close button.
        assertEquals(View.VISIBLE, view("wy_close_real_name_btn").getVisibility());

        // Same as ID_CARD except the final character 1 instead of X; it is refused with a toast
        // and no real_name request is sent.
        verifyName("张三", "110105194912310021");
        assertEquals(string("wy_please_enter_the_correct_id_card_number"), toast());
        assertTrue(server.requests("real_name").isEmpty());
        verifyName("张三", ID_CARD);
        // The game's login callback arrives only after the privacy page is accepted.
        acceptPrivacy();
        waitUntil(() -> !login.calls.isEmpty());

        Map<String, String> account = server.account(login.data.getUid());
        assertEquals(PHONE, account.get("phone"));
        assertEquals("张三", account.get("real_name"));
        assertEquals(ID_CARD, account.get("id_card"));
    }

    @Test
    public void forcedBindAndRealNameCannotBeClosed() {
        startGame("0");
        server.setAction("*", "mobile", "1");
        server.setAction("*", "real_name", "1");
        Result<LoginInfo> login = visitorLoginFromDialog();

        waitUntil(() -> view("wy_close_bing_phone_iv") != null);
        // With mobile set to "1" the bind screen's close icon is GONE, so binding cannot be
        // skipped.
        assertEquals(View.GONE, view("wy_close_bing_phone_iv").getVisibility());
        enterSmsCode(PHONE);
        click("wy_finish_btn");
        waitUntil(() -> view("wy_real_id_card_et") != null);
        assertEquals(View.GONE, view("wy_close_real_name_btn").getVisibility());
        verifyName("李四", ID_CARD);
        acceptPrivacy();
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals("李四", server.account(login.data.getUid()).get("real_name"));
    }

    @Test
    public void noRemindAgainSkipsTheOptionalBindOnTheNextLogin() {
        startGame("0");
        server.setAction("*", "mobile", "0");
        Result<LoginInfo> login = visitorLoginFromDialog();
        waitUntil(() -> view("wy_no_remind_again_ll") != null);
        // Ticking no-remind-again and continuing skips binding for this login and the next.
        click("wy_no_remind_again_ll");
        click("wy_continue_login_btn");
        acceptPrivacy();
        waitUntil(() -> login.calls.size() == 1);
        String uid = login.data.getUid();

        // After switching account, logging in again with wy_login_btn reaches the game with the
        // same uid, without the bind screen, and the server still has an empty phone.
        WyGame.switchAccount();
        waitUntil(() -> view("wy_login_btn") != null);
        click("wy_login_btn");
        waitUntil(() -> login.calls.size() == 2);
        assertNull(view("wy_bind_phone_btn"));
        assertEquals(uid, login.data.getUid());
        assertEquals("", server.account(uid).get("phone"));
    }

    @Test
    public void gameAsksForRealName() {
        startGame("0");
        Result<LoginInfo> login = visitorLoginFromDialog();
        acceptPrivacy();
        waitUntil(() -> !login.calls.isEmpty());

        Result<RealNameInfo> realName = new Result<>();
        // A real-name request from the game opens the screen outside of login; the result goes to
        // this callback and the login callback is not called again.
        WyGame.realName(realName);
        waitUntil(() -> view("wy_real_id_card_et") != null);
        verifyName("王五", ID_CARD);
        // Wait for the screen to close so the callback has been delivered before checking it.
        waitUntil(() -> view("wy_real_id_card_et") == null);

        assertEquals(1, realName.calls.size());
        assertEquals("王五", realName.data.getName());
        assertEquals(ID_CARD, realName.data.getIdCard());
        assertEquals(1, login.calls.size());
    }
}
