package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lorlenix.wygamesdk.SdkTestBase;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.db.AccountDao;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A game activity on the server stand-in: WyGame.onCreate, init on a channel, onResume, visitor login. */
public abstract class GameTestBase extends SdkTestBase {
    protected Activity activity;

    /** Records what a game callback got: "ok:<data>" or "fail:<msg>". */
    public static class Result<T> implements IResult<T> {
        public final List<String> calls = new ArrayList<>();
        public T data;

        @Override
        public void onSuccess(T t) {
            // data keeps only the latest success, while calls keeps every answer in order. Tests
            // count calls to tell successive logins apart.
            data = t;
            calls.add("ok:" + t);
        }

        @Override
        public void onFail(String msg) {
            calls.add("fail:" + msg);
        }
    }

    @Before
    public void forgetLastTest() {
        // The repeat-click guard is static, while each test starts the clock again.
        ReflectionHelpers.setStaticField(ResourceUtils.class, "lastClickTime", 0L);
        // The account table and the SDK's statics outlive the server stand-in, which each test
        // starts afresh; each test logs in a new visitor.
        AccountDao.delete(null, null);
        LoginViewDialogFrame.isShowing = false;
        FloatBallSidebarFrameLayout.isShowBindPhoneSuccess = false;
        InitUtil.isShowFloatBall = true;
        // After a logout the next login would open the relogin dialog instead of the visitor login.
        ReflectionHelpers.setStaticField(WyGameHandler.class, "sIsReLogin", false);
    }

    protected void startGame(String channel) {
        // Put into the server settings before WyGame.init, the step that talks to the server.
        server.settings().put("channel", channel);
        // setup() takes the activity through create, start and resume before the SDK is attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        WyGame.onCreate(activity);
        Result<String> init = new Result<>();
        WyGame.init("id", "key", activity, init);
        waitUntil(() -> !init.calls.isEmpty());
        // The message lists every answer, so a failed init shows its text.
        assertTrue(init.calls.toString(), init.calls.get(0).startsWith("ok"));
        // onResume comes after init, as a game would call it.
        WyGame.onResume(activity);
    }

    protected LoginInfo visitorLogin() {
        Result<LoginInfo> login = new Result<>();
        // Mode "1" logs in a visitor with no dialog step to drive.
        WyGame.login(activity, false, "1", login);
        waitUntil(() -> !login.calls.isEmpty());
        assertTrue(login.calls.toString(), login.calls.get(0).startsWith("ok"));
        return login.data;
    }

    protected static PaymentInfo payment(String amount) {
        PaymentInfo info = new PaymentInfo();
        info.setServerId("s1");
        info.setSubject("60 gems");
        info.setSubjectId("gem60");
        info.setRoleId("r1");
        info.setRoleLevel("10");
        info.setRoleName("hero");
        // A fresh bill number for each payment within a run.
        info.setCpBillNo("cp-" + System.nanoTime());
        info.setOrderAmount(amount);
        info.setExtraInfo("x");
        return info;
    }

    /** Lets more than a second pass, past the repeat-click guard of WyGame.pay. */
    protected static void pause() {
        // 1100 ms of looper time: the guard's one second plus 100 ms of margin.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }
}
