/*
 * With the server reporting the "test" environment, a label over the game starts with the
 * test-environment text and, after commitRoleInfo, ends with the reported role's name, id and
 * level.
 */
package com.lorlenix.wygamesdk.ball;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestFrameTest extends OverlayTestBase {

    @Test
    public void testFrameShowsTheReportedRole() {
        server.settings().put("environment", "test");
        startGame("1");
        LoginInfo login = visitorLogin();
        // The label is found by its prefix because its text changes once a role is reported.
        TextView label = find(TextView.class, v -> v.getText().toString().startsWith(text("wy_test_env")));
        // Before any role is reported the label holds only the prefix and a newline.
        assertEquals(text("wy_test_env") + "\n", label.getText().toString());

        RoleInfo role = new RoleInfo();
        role.setUid(login.getUid());
        role.setGameServerId("s1");
        role.setRoleId("r7");
        role.setRoleLev("12");
        role.setRoleName("hero");
        WyGame.commitRoleInfo(role);

        // The label updates asynchronously after the report, so the test waits for the "name:...;
        // id:...; Lev:..." ending.
        waitUntil(() -> label.getText().toString().endsWith("name:hero; id:r7; Lev:12"));
    }
}
