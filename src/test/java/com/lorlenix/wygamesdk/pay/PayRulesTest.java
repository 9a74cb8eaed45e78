/*
 * Checks the order of WyGame.pay's checks before any login: a non-numeric amount fails the
 * callback at once, and a numeric amount then stops at the login check with a toast, without
 * creating an order.
 */
package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.common.WyGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** WyGame.pay before a login: the amount is checked first, then the login. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest extends GameTestBase {

    @Test
    public void payChecksAmountThenLogin() {
        startGame("0");
        Result<String> cb = new Result<>();
        WyGame.pay(activity, payment("six"), cb);
        assertEquals(Collections.singletonList("fail:请填写完整的支付信息"), cb.calls);

        // Without this pause the second call would fall inside the one-second repeat-click guard.
        pause();
        WyGame.pay(activity, payment("6"), cb);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("order/create").isEmpty());
    }
}
