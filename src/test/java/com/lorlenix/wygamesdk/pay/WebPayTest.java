/*
 * Runs the SDK's own web pay on channel "0" after a visitor login. A pay call creates an order and
 * opens a WebView on its pay page; once the page is closed, a "paid" or "cancelled" button polls
 * order/check and answers the game's callback. openPayPage reads the order id from
 * WyGameHandler.payExtra after the page appears, and checks counts the check requests for one
 * order. The tests cover a paid order, an unpaid one reached both ways, a return from a wallet
 * URL, the coin pay callback, and the fusion call that only creates an order.
 */
package com.lorlenix.wygamesdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The SDK's own pay (channel "0"): order, web pay page, order check, answer to the game. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest extends GameTestBase {

    /**
     * Looks up ids on the whole activity, since the pay views are not inside the login dialog.
     */
    private View view(String id) {
        return activity.findViewById(ResourceUtils.getId(id, "id"));
    }

    /** Starts a payment and waits for its pay page; returns the order id. */
    private String openPayPage(Result<String> cb, boolean coin) {
        // Passes the repeat-click guard first, since a test's pay calls can follow within a second
        // of looper time.
        pause();
        if (coin) {
            WyGame.h5CoinPay(activity, payment("6"), cb);
        } else {
            WyGame.pay(activity, payment("6"), cb);
        }
        // payExtra is read only once the page exists, when the order has been created.
        waitUntil(() -> view("wy_pay_wv") != null);
        return WyGameHandler.payExtra;
    }

    private long checks(String orderId) {
        // Counts only the check requests whose body names this order, so polls for the test's
        // other orders are left out.
        return server.requests("order/check").stream()
                .filter(body -> orderId.equals(body.get("order_id").getAsString())).count();
    }

    @Test
    public void paidOrderAnswersSuccess() {
        startGame("0");
        visitorLogin();
        Result<String> cb = new Result<>();
        String orderId = openPayPage(cb, false);

        WebView page = (WebView) view("wy_pay_wv");
        // For order id X, the loaded URL ends with /pay/X.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/pay/" + orderId));
        view("wy_close_btn").performClick();
        waitUntil(() -> view("wy_already_complete_pay_tv") != null);
        // The order is marked paid after the close but before the "paid" click, so the check made
        // by that click finds it paid.
        server.markPaid(orderId);
        view("wy_already_complete_pay_tv").performClick();
        waitUntil(() -> !cb.calls.isEmpty());

        assertEquals(Collections.singletonList("ok:支付成功"), cb.calls);
        ShadowLooper.idleMainLooper();
        // After success, the pay view is removed and no fragment is left on the back stack.
        assertNull(view("wy_content_fl"));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void unpaidOrderFailsAtCountdownEndOrAfterThreePollsOnCancel() {
        startGame("0");
        visitorLogin();
        // "Paid": polls every 2 s until the countdown ends.
        Result<String> first = new Result<>();
        String firstId = openPayPage(first, false);
        view("wy_close_btn").performClick();
        waitUntil(() -> view("wy_already_complete_pay_tv") != null);
        view("wy_already_complete_pay_tv").performClick();
        // At least three polls were made; 61 more seconds run the countdown out, which ends in a
        // fail answer.
        waitUntil(() -> checks(firstId) >= 3);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(Collections.singletonList("fail:支付失败"), first.calls);

        // "Cancelled": gives up after 3 unpaid polls.
        Result<String> second = new Result<>();
        String secondId = openPayPage(second, false);
        view("wy_close_btn").performClick();
        waitUntil(() -> view("wy_already_cancel_pay_tv") != null);
        view("wy_already_cancel_pay_tv").performClick();
        waitUntil(() -> !second.calls.isEmpty());

        assertEquals(Collections.singletonList("fail:支付失败"), second.calls);
        // Exactly three checks: cancelling stops polling after the third unpaid answer.
        assertEquals(3, checks(secondId));
    }

    @Test
    public void backFromWalletOpensOrderCheck() {
        startGame("0");
        visitorLogin();
        Result<String> cb = new Result<>();
        String orderId = openPayPage(cb, false);
        WebView page = (WebView) view("wy_pay_wv");
        // A wallet URL loaded in the page is handed to an external activity carrying the same URL
        // as its data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "weixin://wap/pay?prepayid=1");
        assertEquals("weixin://wap/pay?prepayid=1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());

        pause();
        WyGame.pay(activity, payment("6"), cb);
        // While this payment is still open, a new pay is refused with a toast.
        assertEquals("正在支付，请稍后再试", ShadowToast.getTextOfLatestToast());

        WyGame.onPause(activity);
        WyGame.onResume(activity);
        // Resuming after the wallet shows the check view between 600 and 700 ms of looper time
        // later, not sooner.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(view("wy_already_complete_pay_tv"));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(view("wy_already_complete_pay_tv") != null);

        server.markPaid(orderId);
        view("wy_already_complete_pay_tv").performClick();
        waitUntil(() -> !cb.calls.isEmpty());
        assertEquals(Collections.singletonList("ok:支付成功"), cb.calls);
    }

    @Test
    public void coinPayAnswersTheCoinCallback() {
        startGame("0");
        visitorLogin();
        Result<String> pay = new Result<>();
        pause();
        // The non-numeric pay fails at once on its own callback, and the coin payment's success
        // goes only to the coin callback.
        WyGame.pay(activity, payment("abc"), pay);
        Result<String> coin = new Result<>();
        String orderId = openPayPage(coin, true);
        view("wy_close_btn").performClick();
        waitUntil(() -> view("wy_already_complete_pay_tv") != null);
        server.markPaid(orderId);
        view("wy_already_complete_pay_tv").performClick();
        waitUntil(() -> !coin.calls.isEmpty());

        assertEquals(Collections.singletonList("ok:支付成功"), coin.calls);
        assertEquals(Collections.singletonList("fail:请填写完整的支付信息"), pay.calls);
    }

    @Test
    public void fusionPayOrderAnswersOrderIdOrServerError() {
        startGame("0");
        visitorLogin();
        Result<String> cb = new Result<>();
        // fusionSdkPayInit only creates an order and answers "ok:" plus the order id; failNext
        // makes the next order/create fail, and its message reaches the callback as "fail:amount
        // rejected".
        WyGame.fusionSdkPayInit("1", payment("6"), cb);
        waitUntil(() -> !cb.calls.isEmpty());
        server.failNext("order/create", "amount rejected");
        WyGame.fusionSdkPayInit("1", payment("6"), cb);
        waitUntil(() -> cb.calls.size() == 2);

        assertTrue(cb.calls.get(0).matches("ok:WY\\d+"));
        assertEquals("fail:amount rejected", cb.calls.get(1));
    }
}
