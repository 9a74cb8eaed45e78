/*
 * Exercises the login dialog a game opens with WyGame.login, from its first screen through visitor
 * and SDK account login, registration, the saved-account drop-down, expired tokens, forced real
 * name, WeChat, and the agreement, privacy and customer pages. The helpers click a view and then
 * idle the main looper so posted UI work settles; openLogin returns a Result the tests poll with
 * waitUntil. Accounts the SDK saves are read back through AccountDao and compared with what the
 * fake server recorded. The privacy flag in SpUtils decides whether a login first has to pass the
 * privacy page, and tests set it before opening the dialog.
 */
package com.lorlenix.wygamesdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.db.AccountCursor;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.wx.WeChatTestBase;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The login dialog as a game opens it with WyGame.login: first screen, visitor, SDK account, agreement and privacy. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends WeChatTestBase {

    private View view(String id) {
        return activity.findViewById(ResourceUtils.getId(id, "id"));
    }

    private void click(String id) {
        // The assert fails, naming the id, if the view has no click listener; idling afterwards
        // runs what the click posted.
        assertTrue(id, view(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private void type(String id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Result<LoginInfo> openLogin() {
        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, login);
        // Idling lets the dialog attach before the caller looks up its views.
        ShadowLooper.idleMainLooper();
        return login;
    }

    private static void privacyAccepted(boolean accepted) {
        // False makes the next login stop at the privacy page, and completing that page sets it
        // back to true.
        SpUtils.getInstance().putBoolean("wy_user_privacy_is_show", accepted);
    }

    private static AccountInfo saved(String uid) {
        // Scans every saved row and returns the first whose uid matches, or null when none does;
        // the finally closes the cursor on both paths.
        AccountCursor cursor = AccountDao.query();
        try {
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                if (cursor.getAccountInfo().getUid().equals(uid)) {
                    return cursor.getAccountInfo();
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /** Logs in with an SDK account from the first screen and checks the game got its uid and token. */
    private LoginInfo accountLogin(String name, String pwd) {
        // Expects the first recorded call to start with "ok" and the token to match the server's
        // for that account name.
        Result<LoginInfo> login = openLogin();
        click("wy_account_login_btn");
        type("wk_account_et", name);
        type("wy_pwd_et", pwd);
        click("wy_register_or_login_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals("ok", login.calls.get(0).substring(0, 2));
        assertEquals(server.account(name).get("token"), login.data.getToken());
        return login.data;
    }

    @Test
    public void visitorLoginFromFirstScreenThenReusesTheSavedVisitor() {
        startGame("1");
        // Privacy not yet accepted, so this first visitor login must pass the privacy page before
        // the game hears of it.
        privacyAccepted(false);

        Result<LoginInfo> first = openLogin();
        click("wy_visitor_login_btn");
        // The first login of the device ends at the privacy page.
        waitUntil(() -> view("wy_back_login_btn") != null);
        click("wy_back_login_btn");

        assertEquals(1, first.calls.size());
        String uid = first.data.getUid();
        assertEquals(server.account(uid).get("token"), first.data.getToken());
        AccountInfo visitor = saved(uid);
        assertEquals("visitor", visitor.getLoginType());
        assertEquals(server.account(uid).get("name"), visitor.getAccount());
        // The dialog's root view is gone once login completes.
        assertNull(view("wy_content_fl"));

        // The second visitor login reuses the saved visitor: the server sees one login/visitor and
        // one login/check_token request, with uid and token unchanged.
        Result<LoginInfo> second = openLogin();
        click("wy_visitor_login_btn");
        waitUntil(() -> !second.calls.isEmpty());

        assertEquals(uid, second.data.getUid());
        assertEquals(first.data.getToken(), second.data.getToken());
        assertEquals(1, server.requests("login/visitor").size());
        assertEquals(1, server.requests("login/check_token").size());
    }

    @Test
    public void registerAnAccountThenLogInWithIt() {
        startGame("1");
        privacyAccepted(true);

        Result<LoginInfo> register = openLogin();
        click("wy_account_login_btn");
        // The register link switches the account screen into register mode before the fields are
        // filled.
        click("wy_register_account_tv");
        type("wk_account_et", "player01");
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");
        waitUntil(() -> !register.calls.isEmpty());

        String uid = register.data.getUid();
        assertEquals(uid, server.account("player01").get("id"));
        AccountInfo saved = saved(uid);
        assertEquals("player01", saved.getAccount());
        // The saved password is EncryptUtils.encrypt of the plain text, and the row is typed as an
        // account login.
        assertEquals(EncryptUtils.encrypt("secret1"), saved.getPwd());
        assertEquals("account", saved.getLoginType());

        Result<LoginInfo> login = openLogin();
        click("wy_account_login_btn");
        // Reopening the account screen pre-fills the last account used.
        assertEquals("player01", text("wk_account_et"));
        type("wy_pwd_et", "secret1");
        click("wy_register_or_login_btn");
        waitUntil(() -> !login.calls.isEmpty());

        assertEquals(uid, login.data.getUid());
        assertEquals(server.account(uid).get("token"), login.data.getToken());
        assertEquals(server.account(uid).get("token"), saved(uid).getToken());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirMessages() {
        startGame("1");
        server.addAccount("player02", "secret2");
        Result<LoginInfo> login = openLogin();
        click("wy_account_login_btn");

        type("wk_account_et", "player02");
        type("wy_pwd_et", "wrong22");
        click("wy_register_or_login_btn");
        // A wrong password reaches the server and its message shows as a toast.
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // Empty password and then empty account are refused locally with their own toasts and make
        // no request.
        type("wy_pwd_et", "");
        click("wy_register_or_login_btn");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type("wk_account_et", "");
        type("wy_pwd_et", "secret2");
        click("wy_register_or_login_btn");
        assertEquals("请输入正确的账号（6-20位字母或数字）", ShadowToast.getTextOfLatestToast());

        // After a second of idling the server has still seen only the one account request, from
        // the wrong password.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, server.requests("login/account").size());
        assertTrue(login.calls.isEmpty());

        // The dialog is still open for the right password.
        privacyAccepted(true);
        type("wk_account_et", "player02");
        click("wy_register_or_login_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals(server.account("player02").get("id"), login.data.getUid());
    }

    @Test
    public void logInFromTheSavedAccountDropDown() {
        startGame("1");
        privacyAccepted(true);
        server.addAccount("alpha01", "pw1111");
        server.addAccount("bravo02", "pw2222");
        LoginInfo alpha = accountLogin("alpha01", "pw1111");
        // bravo02 logged in last, so it is pre-filled and alpha01 is the second row of the
        // drop-down.
        accountLogin("bravo02", "pw2222");

        Result<LoginInfo> login = openLogin();
        click("wy_account_login_btn");
        assertEquals("bravo02", text("wk_account_et"));
        click("wy_drop_down_iv");
        // The drop-down is the most recent popup window; each row is a TextView with one saved
        // account.
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getChildCount());
        assertEquals("alpha01", ((TextView) list.getChildAt(1)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals("alpha01", text("wk_account_et"));
        // Picking a row fills the field and closes the popup.
        assertTrue(!shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        type("wy_pwd_et", "pw1111");
        click("wy_register_or_login_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals(alpha.getUid(), login.data.getUid());
    }

    @Test
    public void agreementAndPrivacyPagesOpenAndComeBack() throws Exception {
        // A local server on a free port serves the privacy text; the finally stops it.
        HttpServer texts = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        texts.createContext("/privacy", exchange -> {
            byte[] body = "隐私政策正文".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        texts.start();
        try {
            server.settings().put("privacyUrl", "http://127.0.0.1:" + texts.getAddress().getPort() + "/privacy");
            startGame("1");
            privacyAccepted(false);

            Result<LoginInfo> login = openLogin();
            click("wy_account_login_btn");
            click("wy_register_account_tv");
            click("wy_register_hint_user_agreement_tv");
            // No agreement URL: the built-in text.
            assertEquals("用户协议", text("wy_user_agreement_title_tv"));
            assertTrue(text("wy_user_agreement_tv").contains("注册或登录即表示您同意"));
            click("wy_back_login_btn");
            assertNull(view("wy_user_agreement_tv"));
            // Back from the agreement returns to the account screen, still in register mode.
            assertEquals("注册", text("wy_register_or_login_btn"));

            type("wk_account_et", "player03");
            type("wy_pwd_et", "secret3");
            click("wy_register_or_login_btn");
            // Registering with privacy not accepted opens the privacy page loaded from privacyUrl;
            // the game is not told until back is pressed, which also stores acceptance.
            waitUntil(() -> view("wy_user_agreement_tv") != null && text("wy_user_agreement_tv").equals("隐私政策正文"));
            assertEquals("用户隐私协议", text("wy_user_agreement_title_tv"));
            assertTrue(login.calls.isEmpty());
            click("wy_back_login_btn");

            assertEquals(1, login.calls.size());
            assertEquals(server.account("player03").get("id"), login.data.getUid());
            assertTrue(SpUtils.getInstance().getBoolean("wy_user_privacy_is_show", false));
        } finally {
            texts.stop(0);
        }
    }

    @Test
    public void loginBeforeInitRunsInitThenOpensTheDialogOnce() {
        // Zeroing iInit puts the SDK back to not initialized, so login is requested while init is
        // still in progress.
        WyGameHandler.iInit = 0;
        privacyAccepted(true);
        server.settings().put("channel", "1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(activity);
        WyGame.onResume(activity);
        Result<String> init = new Result<>();
        WyGame.init("id", "key", activity, init);
        Result<LoginInfo> login = openLogin();

        waitUntil(() -> view("wy_visitor_login_btn") != null);
        assertEquals("ok", init.calls.get(init.calls.size() - 1).substring(0, 2));
        // Counts children of the content view carrying the dialog's root id to prove the queued
        // login opened exactly one dialog.
        ViewGroup content = activity.findViewById(android.R.id.content);
        int dialogs = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == ResourceUtils.getId("wy_content_fl", "id")) {
                dialogs++;
            }
        }
        assertEquals(1, dialogs);

        click("wy_visitor_login_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals(server.account(login.data.getUid()).get("token"), login.data.getToken());
    }

    @Test
    public void contactCustomerLinkOpensTheForgotPasswordPage() {
        // customerQq set here is what the forgot-password page shows.
        server.settings().put("customerQq", "800100");
        startGame("1");
        privacyAccepted(true);
        Result<LoginInfo> login = openLogin();
        click("wy_account_login_btn");

        click("wy_forget_pwd_contact_customer");
        assertTrue(text("wy_customer_qq_tv").endsWith("800100"));
        click("wy_return_login_btn");

        // Back on the account screen, in login mode.
        assertNull(view("wy_customer_qq_tv"));
        assertEquals("登录", text("wy_register_or_login_btn"));
        server.addAccount("player04", "secret4");
        type("wk_account_et", "player04");
        type("wy_pwd_et", "secret4");
        click("wy_register_or_login_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals(server.account("player04").get("id"), login.data.getUid());
    }

    @Test
    public void expiredVisitorTokenAsksThenLogsInAgainWithTheSavedPassword() {
        startGame("1");
        privacyAccepted(true);
        Result<LoginInfo> first = openLogin();
        click("wy_visitor_login_btn");
        waitUntil(() -> !first.calls.isEmpty());
        String uid = first.data.getUid();
        // Expiring the token makes the saved-visitor check fail, which brings up the error dialog.
        server.expireToken(uid);

        Result<LoginInfo> second = openLogin();
        click("wy_visitor_login_btn");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("登录已过期，请重新登录", text("wy_error_tv"));
        // Confirming logs in again with the saved password through one login/account request, and
        // the new token is saved locally.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !second.calls.isEmpty());

        assertEquals(uid, second.data.getUid());
        assertEquals(server.account(uid).get("token"), second.data.getToken());
        assertEquals(server.account(uid).get("token"), saved(uid).getToken());
        assertEquals(1, server.requests("login/account").size());
    }

    @Test
    public void forcedRealNameActionOpensRealNameBeforeTheGameHearsOfTheLogin() {
        // With real_name forced for every case, the real-name screen comes up without a close
        // button before the login callback fires.
        server.setAction("*", "real_name", "1");
        startGame("1");
        privacyAccepted(true);
        Result<LoginInfo> login = openLogin();
        click("wy_visitor_login_btn");
        waitUntil(() -> view("wy_real_name_et") != null);
        assertEquals(View.GONE, view("wy_close_real_name_btn").getVisibility());
        assertTrue(login.calls.isEmpty());

        type("wy_real_name_et", "张三");
        type("wy_real_id_card_et", "11010519491231002X");
        click("wy_finish_btn");
        waitUntil(() -> !login.calls.isEmpty());
        assertEquals("11010519491231002X", server.account(login.data.getUid()).get("id_card"));
    }

    @Test
    public void weChatAccountIsNotTakenForTheSavedVisitor() {
        installWeChat();
        startGame("1");
        privacyAccepted(true);
        Result<LoginInfo> wx = openLogin();
        click("wy_wx_login_btn");
        // The activity is paused while the WeChat answer is delivered and then resumed, as when
        // the user returns from WeChat.
        game.pause();
        answerAuth(OK, "wx-code-9");
        game.resume();
        waitUntil(() -> !wx.calls.isEmpty());
        assertEquals("weixin", saved(wx.data.getUid()).getLoginType());

        Result<LoginInfo> visitor = openLogin();
        click("wy_visitor_login_btn");
        waitUntil(() -> !visitor.calls.isEmpty());
        // A saved weixin account is not reused as the visitor, so a fresh visitor request is made
        // and the uids differ.
        assertTrue(!wx.data.getUid().equals(visitor.data.getUid()));
        assertEquals(1, server.requests("login/visitor").size());
    }
}
