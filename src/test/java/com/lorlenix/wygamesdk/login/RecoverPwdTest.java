/*
 * Drives the forgot-password screen of the login dialog through its views. The first test logs in
 * by phone, switches away, resets the password with an SMS code, and then logs back in to the same
 * uid with the new password. The second checks that a too-short password is rejected before any
 * request is made, and that a wrong code keeps the form open. openRecoverPwd starts from the first
 * screen of the dialog, so it must run while that screen is shown.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecoverPwdTest extends ScreenTestBase {
    private static final String PHONE = "13700000003";

    /** From the account screen's forgot-password link to the recover screen. */
    private void openRecoverPwd() {
        click("wy_account_login_btn");
        click("wy_forget_pwd_tv");
    }

    @Test
    public void recoversByPhoneThenLogsInWithTheNewPassword() {
        startGame("0");
        Result<LoginInfo> login = phoneLogin(PHONE);
        String uid = login.data.getUid();
        String name = server.account(uid).get("name");

        WyGame.switchAccount();
        // switchAccount opens the dialog later, so the test waits for the other-login-way icon to
        // exist before clicking it.
        waitUntil(() -> view("wy_other_login_way_iv") != null);
        click("wy_other_login_way_iv");
        openRecoverPwd();
        enterSmsCode(PHONE);
        type("wy_pwd_et", "newpass1");
        click("wy_finish_btn");
        // The success state shows the return button with the account's name and the new password;
        // the name is checked against the server's record for the uid.
        waitUntil(() -> view("wy_return_login_btn").getVisibility() == View.VISIBLE);
        assertEquals(name, ((TextView) view("wy_account_tv")).getText().toString());
        assertEquals("newpass1", ((TextView) view("wy_password_tv")).getText().toString());

        click("wy_return_login_btn");
        assertEquals(name, ((EditText) view("wk_account_et")).getText().toString());
        type("wy_pwd_et", "newpass1");
        click("wy_register_or_login_btn");
        // Two callbacks land in the same Result: the phone login and this password login.
        waitUntil(() -> login.calls.size() == 2);
        assertEquals(uid, login.data.getUid());
    }

    @Test
    public void shortPasswordAndWrongCodeKeepTheForm() {
        startGame("0");
        openLoginDialog();
        openRecoverPwd();
        enterSmsCode(PHONE);
        type("wy_pwd_et", "abc");
        click("wy_finish_btn");
        assertEquals(string("wy_pwd_length"), toast());
        // The length check happens before any request, so the pwd endpoint was never asked.
        assertTrue(server.requests("pwd").isEmpty());

        type("wy_pwd_et", "newpass1");
        // Types any six digits that differ from the code the server sent, so the request is made
        // but refused.
        type("wy_verification_code_et", server.smsCode(PHONE).equals("000000") ? "111111" : "000000");
        click("wy_finish_btn");
        // Waits until the server got the request and the latest toast is no longer the length
        // message.
        waitUntil(() -> !server.requests("pwd").isEmpty() && !string("wy_pwd_length").equals(toast()));
        assertEquals(View.VISIBLE, view("wy_finish_btn").getVisibility());
        assertEquals(View.GONE, view("wy_return_login_btn").getVisibility());
    }
}
