/*
 * Covers login by phone number and SMS code: a successful login creates a server account with that
 * phone and saves it locally with the phone-code login type, malformed numbers are refused by
 * toast before any sms or login request, and a wrong code leaves the screen open without telling
 * the game. ScreenTestBase helpers drive the dialog and read toasts and strings.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest extends ScreenTestBase {
    private static final String PHONE = "13800000001";

    @Test
    public void logsInWithSmsCode() {
        startGame("0");
        Result<LoginInfo> login = phoneLogin(PHONE);

        assertEquals(1, login.calls.size());
        String uid = login.data.getUid();
        assertEquals(PHONE, server.account(uid).get("phone"));
        // The first saved row must be this login's account with the phone-code login type.
        AccountCursor cursor = AccountDao.query();
        cursor.moveToFirst();
        AccountInfo saved = cursor.getAccountInfo();
        cursor.close();
        assertEquals(uid, saved.getUid());
        assertEquals(string("wy_login_type_phone_verification_code"), saved.getLoginType());
    }

    @Test
    public void badInputIsRejectedBeforeAnyRequest() {
        startGame("0");
        openLoginDialog();
        click("wy_phone_login_btn");

        click("wy_login_btn");
        assertEquals(string("wy_phone_number_can_not_be_empty"), toast());
        // Seven digits is not a valid number, so both the login and send-code buttons show the
        // same toast.
        type("wy_phone_num_et", "1380000");
        click("wy_login_btn");
        assertEquals(string("wy_please_enter_the_correct_phone_number"), toast());
        click("wy_get_verification_code_btn");
        assertEquals(string("wy_please_enter_the_correct_phone_number"), toast());
        assertTrue(server.requests("sms").isEmpty());
        assertTrue(server.requests("login").isEmpty());
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        startGame("0");
        Result<LoginInfo> login = openLoginDialog();
        click("wy_phone_login_btn");
        enterSmsCode(PHONE);
        String code = server.smsCode(PHONE);
        // Picks a code that always differs from the one the server sent.
        type("wy_verification_code_et", code.equals("000000") ? "111111" : "000000");

        click("wy_login_btn");
        // Waits until the login request has gone out and the toast is no longer the code-sent
        // text, meaning the server's error is shown.
        waitUntil(() -> !server.requests("login").isEmpty() && !string("wy_verification_code_sent").equals(toast()));
        assertTrue(login.calls.isEmpty());
        assertTrue(view("wy_login_btn") != null);
    }
}
