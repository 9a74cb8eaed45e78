package com.lorlenix.wygamesdk.login;

import android.view.View;
import android.widget.EditText;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.pay.GameTestBase;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A game on the server stand-in whose login dialog is driven through its views, as a player would. */
public abstract class ScreenTestBase extends GameTestBase {

    @Before
    public void forgetEarlierTests() {
        // Statics outlive a test: the dialog flag (a test may end with the dialog open), and the
        // preferences, which would keep the previous test's privacy and no-remind choices.
        LoginViewDialogFrame.isShowing = false;
        ReflectionHelpers.setStaticField(SpUtils.class, "sInstance", null);
    }

    /** WyGame.login in the SDK's own mode "0": the login dialog on its first screen. */
    protected Result<LoginInfo> openLoginDialog() {
        Result<LoginInfo> login = new Result<>();
        WyGame.login(activity, false, "0", login);
        // Runs the posted UI work so the dialog is attached before the caller looks for its views.
        ShadowLooper.idleMainLooper();
        return login;
    }

    /** The view with this id name on the login dialog, or null when the current screen has none. */
    protected View view(String name) {
        // Only the dialog's content frame is searched. The same id outside the dialog does not
        // count.
        View dialog = activity.findViewById(ResourceUtils.getId("wy_content_fl", "id"));
        return dialog == null ? null : dialog.findViewById(ResourceUtils.getId(name, "id"));
    }

    protected void click(String name) {
        // Throws a NullPointerException when the current screen lacks the view. The idle then runs
        // whatever the click posted.
        view(name).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void type(String name, String text) {
        ((EditText) view(name)).setText(text);
    }

    protected static String toast() {
        // The latest toast of the whole test. It can still hold an earlier message when a step
        // shows none.
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    /** Asks for an SMS code on the current screen and types the code the server sent. */
    protected void enterSmsCode(String phone) {
        type("wy_phone_num_et", phone);
        click("wy_get_verification_code_btn");
        // The code button counts down (disabled) once the server has sent the code.
        waitUntil(() -> !view("wy_get_verification_code_btn").isEnabled());
        type("wy_verification_code_et", server.smsCode(phone));
    }

    /** Accepts the privacy policy at the end of a first login. */
    protected void acceptPrivacy() {
        // The privacy screen comes at the end of a login after the preferences are cleared. Later
        // logins in the same test skip this step.
        waitUntil(() -> view("wy_back_login_btn") != null);
        click("wy_back_login_btn");
    }

    /** Phone login from the first screen, through the privacy gate; returns what the game got. */
    protected Result<LoginInfo> phoneLogin(String phone) {
        Result<LoginInfo> login = openLoginDialog();
        click("wy_phone_login_btn");
        enterSmsCode(phone);
        click("wy_login_btn");
        acceptPrivacy();
        // Waits for the game callback, which follows the privacy step.
        waitUntil(() -> !login.calls.isEmpty());
        return login;
    }
}
