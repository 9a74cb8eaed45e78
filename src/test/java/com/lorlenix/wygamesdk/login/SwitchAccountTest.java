/*
 * Exercises the switch-account screen of the login dialog: switching between two saved accounts,
 * deleting the selected account or the last one from the popup list, and logging out and back in.
 * Accounts come either from phone logins through the dialog or from rows written straight into
 * AccountDao alongside matching server accounts. savedUids reads the table back. All of a test's
 * logins report to one Result, so each wait compares login.calls.size() with the number of logins
 * made so far.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import sdk.core.app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest extends ScreenTestBase {
    private static final String PHONE_A = "13600000004";
    private static final String PHONE_B = "13600000005";

    /** switchAccount, "other login way", then phone login (privacy already accepted). */
    private void switchToNewPhoneAccount(Result<LoginInfo> login, String phone) {
        // The count is taken before switching, so the wait below ends on this login's own
        // callback.
        int calls = login.calls.size();
        WyGame.switchAccount();
        waitUntil(() -> view("wy_other_login_way_iv") != null);
        click("wy_other_login_way_iv");
        // Unlike phoneLogin, there is no acceptPrivacy step here, because the privacy policy was
        // accepted on the test's first login.
        click("wy_phone_login_btn");
        enterSmsCode(phone);
        click("wy_login_btn");
        waitUntil(() -> login.calls.size() == calls + 1);
    }

    /** Opens the saved-account list of the switch screen and returns its rows. */
    private ViewGroup openAccountList() {
        click("wy_switch_account_ll");
        // The saved-account list is a popup window outside the dialog, so it is taken from the
        // application's latest popup.
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Returns the first row whose account text equals the given name, or null when none does;
     * every child is expected to carry a wy_logged_in_account_tv view.
     */
    private static View row(ViewGroup list, String account) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(ResourceUtils.getId("wy_logged_in_account_tv", "id"));
            if (account.equals(text.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static List<String> savedUids() {
        List<String> uids = new ArrayList<>();
        // Walks the account table from the first row until past the last;
        // deletingTheLastAccountOpensTheFirstScreen relies on an empty table giving an empty list.
        AccountCursor cursor = AccountDao.query();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            uids.add(cursor.getAccountInfo().getUid());
        }
        cursor.close();
        return uids;
    }

    private String currentAccountText() {
        // The name of the account currently selected on the switch screen.
        return ((TextView) view("xx_account_tv")).getText().toString();
    }

    @Test
    public void switchesToTheOtherSavedAccount() {
        startGame("0");
        Result<LoginInfo> login = phoneLogin(PHONE_A);
        String uidA = login.data.getUid();
        switchToNewPhoneAccount(login, PHONE_B);
        String uidB = login.data.getUid();

        WyGame.switchAccount();
        // With saved accounts, switchAccount opens the switch screen rather than the first screen,
        // and B, the latest login, is selected.
        waitUntil(() -> view("wy_login_btn") != null);
        assertEquals(server.account(uidB).get("name"), currentAccountText());
        ViewGroup list = openAccountList();
        assertEquals(2, list.getChildCount());
        row(list, server.account(uidA).get("name")).performClick();
        assertEquals(server.account(uidA).get("name"), currentAccountText());
        click("wy_login_btn");
        // Third callback: A's login, B's login, then this switch back to A.
        waitUntil(() -> login.calls.size() == 3);

        assertEquals(uidA, login.data.getUid());
        // The switch updates AppConfig.uid as well as the game's callback.
        assertEquals(uidA, AppConfig.uid);
    }

    @Test
    public void deletingTheSelectedAccountSelectsAnother() {
        // Two username accounts exist on the server and in the local table before the game starts,
        // so the list holds three once C logs in by phone.
        String uidA = server.addAccount("player0a", "secret1");
        String uidB = server.addAccount("player0b", "secret2");
        AccountDao.save(uidA, "player0a", EncryptUtils.encrypt("secret1"), "", string("wy_login_type_wk_account"), "");
        AccountDao.save(uidB, "player0b", EncryptUtils.encrypt("secret2"), "", string("wy_login_type_wk_account"), "");
        startGame("0");
        Result<LoginInfo> login = phoneLogin(PHONE_A);
        String uidC = login.data.getUid();

        WyGame.switchAccount();
        waitUntil(() -> view("wy_login_btn") != null);
        ViewGroup list = openAccountList();
        row(list, "player0b").performClick();
        assertEquals("player0b", currentAccountText());
        // After player0b is picked, the popup is opened again to reach that row's delete button.
        list = openAccountList();
        row(list, "player0b").findViewById(ResourceUtils.getId("wy_clear_btn", "id")).performClick();
        ShadowLooper.idleMainLooper();

        // Deleting B leaves two rows out of three, A and C.
        assertEquals(2, list.getChildCount());
        assertNotNull(row(list, "player0a"));
        assertTrue(savedUids().contains(uidA));
        assertTrue(!savedUids().contains(uidB));
        // The selection moves to C, the phone account, rather than to A.
        assertEquals(server.account(uidC).get("name"), currentAccountText());
        click("wy_login_btn");
        // Second callback: C's phone login, then this one.
        waitUntil(() -> login.calls.size() == 2);
        assertEquals(uidC, login.data.getUid());
    }

    @Test
    public void deletingTheLastAccountOpensTheFirstScreen() {
        startGame("0");
        phoneLogin(PHONE_A);

        WyGame.switchAccount();
        waitUntil(() -> view("wy_login_btn") != null);
        ViewGroup list = openAccountList();
        // Only the phone account is saved, so the list has one row.
        list.getChildAt(0).findViewById(ResourceUtils.getId("wy_clear_btn", "id")).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(savedUids().isEmpty());
        // With no saved account left, the dialog falls back to the first screen with its phone
        // login button.
        assertNotNull(view("wy_phone_login_btn"));
    }

    @Test
    public void logoutEndsTheSessionAndTheNextLoginIsARelogin() {
        startGame("0");
        Result<LoginInfo> first = phoneLogin(PHONE_A);
        String uid = first.data.getUid();

        WyGame.logout();
        // The first logout empties uid and token; a second logout only shows the
        // please-login-first toast.
        assertEquals(string("wy_please_login_exit"), toast());
        assertEquals("", AppConfig.uid);
        assertEquals("", AppConfig.token);
        WyGame.logout();
        assertEquals(string("wy_please_login_first"), toast());

        // After a logout, the login opens the relogin screen with the saved account selected, so
        // one click logs the same uid in again.
        Result<LoginInfo> again = openLoginDialog();
        waitUntil(() -> view("wy_login_btn") != null);
        assertNotNull(view("xx_account_tv"));
        click("wy_login_btn");
        waitUntil(() -> !again.calls.isEmpty());
        assertEquals(uid, again.data.getUid());
    }
}
