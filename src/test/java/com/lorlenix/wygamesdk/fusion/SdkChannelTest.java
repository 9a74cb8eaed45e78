/*
 * Channel "1" tests where the SDK shows its own UI and a channel SDK receives the reports: role
 * info, ads, fusion parameters, test reports and the exit dialog. ChannelSdk.records collects what
 * the channel received and is cleared before each test because it is static. Role info goes to the
 * server before the channel, so tests wait on the record or request count they check.
 */
package com.lorlenix.wygamesdk.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.pay.GameTestBase;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import channel.ChannelSdk;
import sdk.core.app.config.AppConfig;

/** Channel "1": the SDK's own UI, with a channel SDK that gets the reports. */
@RunWith(RobolectricTestRunner.class)
public class SdkChannelTest extends GameTestBase {

    @Before
    public void clearChannel() {
        ChannelSdk.records.clear();
    }

    /**
     * Builds a role on server "s1", level "12", name "hero", with the given uid and role id.
     */
    private static RoleInfo role(String uid, String roleId) {
        RoleInfo role = new RoleInfo();
        role.setUid(uid);
        role.setGameServerId("s1");
        role.setRoleId(roleId);
        role.setRoleLev("12");
        role.setRoleName("hero");
        role.setExtend("x");
        return role;
    }

    @Test
    public void roleInfoGoesToServerThenChannel() {
        startGame("1");
        LoginInfo login = visitorLogin();
        WyGame.commitRoleInfo(role(login.getUid(), "r7"));
        // Channel record format is "role:server:roleId:name:level".
        waitUntil(() -> ChannelSdk.records.contains("role:s1:r7:hero:12"));
        // A role id of "0" still reaches the server, making two role requests, and leaves the
        // parameter-error log line checked below.
        WyGame.commitRoleInfo(role(login.getUid(), "0"));
        waitUntil(() -> server.requests("role").size() == 2);

        // The first request's body carries the role under "role" with id "r7".
        assertEquals("r7", server.requests("role").get(0).getAsJsonObject("role").get("id").getAsString());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("角色上报接口参数异常")));
    }

    @Test
    public void adsNeedAnIdThenGoToChannel() {
        startGame("1");
        Result<String> cb = new Result<>();
        // An empty ad id fails before any login; a real id after login goes to the channel, whose
        // record starts "ad:id:type".
        WyGame.wyShowAds(activity, "", "video", cb);
        visitorLogin();
        WyGame.wyShowAds(activity, "ad1", "video", cb);

        // Exactly two callbacks: the failure for the empty id, then the channel's answer.
        assertEquals(2, cb.calls.size());
        assertEquals("fail:广告接口传入参数异常", cb.calls.get(0));
        assertTrue(ChannelSdk.records.get(ChannelSdk.records.size() - 1).startsWith("ad:ad1:video"));
    }

    @Test
    public void fusionParametersNeedBothValues() {
        AppConfig.fusionOneFirstParam = "app1";
        AppConfig.fusionOneSecondParam = "name1";
        assertTrue(OtherUtils.getInstance().checkFusionParameter("1"));
        // "0" counts as unset, so one missing value fails the check.
        AppConfig.fusionOneSecondParam = "0";
        assertFalse(OtherUtils.getInstance().checkFusionParameter("1"));
    }

    @Test
    public void testReportIsSentOnlyWithReportUrl() {
        startGame("1");
        // Sent before testReportUrl is set to the server, this report makes no request; only "t1"
        // arrives.
        Api.getInstance().testReportApi("t0", "no url");
        AppConfig.testReportUrl = server.baseUrl();
        Api.getInstance().testReportApi("t1", "with url");
        waitUntil(() -> !server.requests("test/report").isEmpty());

        assertEquals(1, server.requests("test/report").size());
        assertEquals("t1", server.requests("test/report").get(0).get("title").getAsString());
    }

    @Test
    public void exitDialogCancelKeepsGameConfirmFinishesIt() {
        startGame("1");
        List<String> exits = new ArrayList<>();
        WyGame.exit(activity, () -> exits.add("exit"));
        // Each exit call shows a new dialog, so the latest dialog is fetched after each call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getId("wy_common_dialog_negative_btn", "id")).performClick();
        // Cancel dismisses the dialog, leaves the activity running and does not call the game's
        // exit callback.
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        WyGame.exit(activity, () -> exits.add("exit"));
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceUtils.getId("wy_common_dialog_positive_btn", "id")).performClick();

        // Confirm calls the exit callback once, finishes the activity and kills the process, which
        // Robolectric records instead of dying.
        assertEquals(Collections.singletonList("exit"), exits);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
