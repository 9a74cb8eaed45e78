package com.lorlenix.wygamesdk.wx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.pay.GameTestBase;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import game.wxapi.WXEntryActivity;

/**
 * A game on the server stand-in whose activity can be paused while WeChat is in front, and the
 * answer WeChat sends back to WXEntryActivity, built with the OpenSDK's own classes.
 */
public abstract class WeChatTestBase extends GameTestBase {
    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    protected ActivityController<Activity> game;

    /** As GameTestBase, with WeChat's app id in the init settings and the activity's controller kept. */
    @Override
    protected void startGame(String channel) {
        server.settings().put("channel", channel);
        server.settings().put("wxAppId", "wx-test-app");
        // The controller is kept so that tests can pause and resume the game while WeChat is in
        // front.
        game = Robolectric.buildActivity(Activity.class).setup();
        activity = game.get();
        WyGame.onCreate(activity);
        Result<String> init = new Result<>();
        WyGame.init("id", "key", activity, init);
        // init answers asynchronously. Its first call must begin with ok, or the game is not ready
        // for login.
        waitUntil(() -> !init.calls.isEmpty());
        assertEquals("ok", init.calls.get(0).substring(0, 2));
        WyGame.onResume(activity);
    }

    /** A WeChat app on the device, signed as the OpenSDK expects (getWxApi skips that check, WxShareUtils not). */
    protected static void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT_PACKAGE;
        // The signature is the OpenSDK's own expected value, read by reflection from
        // WXApiImplComm, so it matches whatever that class holds.
        info.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(WeChatTestBase.class.getClassLoader(),
                        "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The SendAuth answer WeChat sends: errCode, and the code when the user agreed. */
    protected static WXEntryActivity answerAuth(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(extras);
        // The token, SDK version, package and checksum make the intent look as WeChat sends it.
        // The checksum comes from the OpenSDK for the same version and package.
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        intent.putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT);
        intent.putExtra(ConstantsAPI.APP_PACKAGE, WECHAT_PACKAGE);
        intent.putExtra(ConstantsAPI.CHECK_SUM, a.a(null, Build.SDK_INT, WECHAT_PACKAGE));
        // setup() runs onCreate, where WXEntryActivity takes the answer. Tests then look at
        // whether it is finishing.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /**
     * The errCode of an answer the user agreed to.
     */
    protected static final int OK = BaseResp.ErrCode.ERR_OK;
}
