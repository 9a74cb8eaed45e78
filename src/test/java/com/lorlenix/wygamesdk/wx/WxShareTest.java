/*
 * Tests the two WxShareUtils share calls on a device without WeChat, with WeChat installed through
 * WeChatTestBase.installWeChat, and with an empty AppConfig.wxAppId. Each test sets the static app
 * id first. Toasts are read through ShadowToast after the main looper has run. With WeChat
 * present, the test checks the next started activity instead of a toast.
 */
package com.lorlenix.wygamesdk.wx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import game.wxapi.WxShareUtils;
import sdk.core.app.config.AppConfig;

/** Sharing to a WeChat chat through the OpenSDK, on a device without WeChat and with it. */
@RunWith(RobolectricTestRunner.class)
public class WxShareTest {

    private static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    /**
     * A mutable 400 by 300 picture, larger than the 200 by 200 one the thumbnail test uses.
     */
    private static Bitmap picture() {
        return Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void pageAndImageMeetTheNotInstalledPath() {
        AppConfig.wxAppId = "wx-test-app";

        WxShareUtils.shareWebpage("https://example.com/game", "game", "come and play", picture());
        // The looper is run before reading ShadowToast, so a toast posted to the main thread has
        // been shown.
        ShadowLooper.idleMainLooper();
        assertEquals(text("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());
        WxShareUtils.shareImage("", false, picture());
        ShadowLooper.idleMainLooper();

        // One toast for each share, and the latest is the not-installed text, so the page share
        // and the image share both take that path.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(text("wy_no_install_wx"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageOfThumbnailSizeReachesWeChat() {
        AppConfig.wxAppId = "wx-test-app";
        Application app = RuntimeEnvironment.getApplication();
        WeChatTestBase.installWeChat();

        // A decoded picture is immutable, and at 200 by 200 it is its own thumbnail.
        WxShareUtils.shareImage("", false, Bitmap.createBitmap(new int[200 * 200], 200, 200, Bitmap.Config.ARGB_8888));

        // The share only counts as reaching WeChat when the next started activity belongs to
        // WeChat's package.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withoutAppIdOnlyThePageShareSaysSo() {
        AppConfig.wxAppId = "";

        WxShareUtils.shareWebpage("https://example.com/game", "game", "come and play", picture());
        WxShareUtils.shareImage("", false, picture());
        ShadowLooper.idleMainLooper();

        // Only the page share shows a toast, the parameter error, while the image share with an
        // empty app id shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(text("wy_wx_login_parameter_error"), ShadowToast.getTextOfLatestToast());
    }
}
