/*
 * Lays a full-screen container over the activity's content view and fills its wy_content_fl slot
 * with pay fragments through the activity's FragmentManager. show records the back-stack count,
 * then either creates an order and opens the web pay page, or, with no payment info, opens the
 * status check for an order already in progress. A failed order goes to WyGameHandler.payCallback,
 * and closing is left to WyGameHandler.removePayDialog. onRemove pops the pay pages above the
 * recorded count and detaches the container. frameView set to null marks the dialog closed, so
 * late order replies do nothing.
 */
package com.lorlenix.wygamesdk.pay;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.bean.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.pay.web.CheckPayStatusFragment;
import com.lorlenix.wygamesdk.pay.web.WebPayFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.FragmentUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

/**
 * ClassName: PayDialogFrame <br/>
 * Function: 支付弹框: 盖在游戏画面上的容器 wy_content_fl, 支付页面用 Activity 的 FragmentManager 放进去 <br/>
 */
public class PayDialogFrame {

    /**
     * Set by show; openWebPay and onRemove use it, so show must run before either.
     */
    private Activity activity;
    //弹框根布局
    private View frameView;
    //打开弹框前回退栈的数量, 关闭时退回到这里
    private int backStackBase;

    /**
     * Every call returns a new instance. onRemove must be called on the same instance that ran
     * show, because only that one holds frameView and backStackBase.
     */
    public static PayDialogFrame get() {
        return new PayDialogFrame();
    }

    /**
     * 打开支付弹框
     *
     * @param info     支付信息; 为空时查询正在支付的订单
     * @param payingOrderId 正在支付的订单id
     * @param coinPay  金币支付标记 (结果由 WyGameHandler.coinPayFlag 分发)
     */
    public void show(Activity activity, PaymentInfo info, String payingOrderId, boolean coinPay) {
        this.activity = activity;
        // Inflated with no parent, so the layout's own root params are dropped; addView below
        // supplies match-parent params.
        frameView = LayoutInflater.from(activity).inflate(ResourceUtils.getId("wy_dialog_pay", "layout"), null);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(frameView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Read before any pay fragment is added, so this is the count onRemove pops back to.
        backStackBase = activity.getFragmentManager().getBackStackEntryCount();
        if (info != null) {
            createOrder(info);
        } else {
            //从支付客户端返回, 查询订单状态
            Bundle bundle = new Bundle();
            // With no payment info, the order id comes only from payingOrderId and is stored under
            // the resource-named key.
            bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_order_id", "string")), payingOrderId);
            CheckPayStatusFragment checkPayStatusFragment = new CheckPayStatusFragment();
            checkPayStatusFragment.setArguments(bundle);
            FragmentUtils.replaceFragment(activity.getFragmentManager(), checkPayStatusFragment, ResourceUtils.getId("wy_content_fl", "id"));
        }
    }

    /**
     * 下单, 成功后打开支付页面
     */
    private void createOrder(PaymentInfo info) {
        // The order request combines the channel number from FusionUtil with the caller's payment
        // info.
        RetrofitUtils.getInstance().createOrder(RequestUtils.getInstance().buildOrder(FusionUtil.getInstance().channelNum, info), new WyObserver<ResponseBody>("createOrder") {
            @Override
            public void onNext(ResponseBody responseBody) {
                // super.onNext must run first because it reads the body text that getBody parses.
                super.onNext(responseBody);
                //弹框已关闭, 不再处理
                if (frameView == null) {
                    return;
                }
                ResultCreateOrderBody body = getBody(ResultCreateOrderBody.class);
                // Success needs status exactly "ok" and a non-empty order id; pay_url is passed on
                // even if it is empty. Otherwise the server's errmsg is shown, or the generic
                // wy_pay_fail text when there is none.
                if (body != null && "ok".equals(body.getStatus()) && body.getOrder() != null && !TextUtils.isEmpty(body.getOrder().getId())) {
                    openWebPay(body.getOrder().getId(), body.getOrder().getPay_url());
                } else if (body != null && !TextUtils.isEmpty(body.getErrmsg())) {
                    orderFail(body.getErrmsg());
                } else {
                    orderFail(ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Errors that arrive after the dialog closed are only logged by super.onError.
                if (frameView != null) {
                    orderFail(ResourceUtils.getString(ResourceUtils.getId("wy_pay_fail", "string")));
                }
            }
        });
    }

    private void openWebPay(String orderId, String payUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_order_id", "string")), orderId);
        bundle.putString(ResourceUtils.getString(ResourceUtils.getId("wy_key_pay_url", "string")), payUrl);
        // This flag uses a literal key, unlike the resource-named keys above.
        bundle.putBoolean("is_show_web_pay", true);
        WebPayFragment webPayFragment = WebPayFragment.newInstance();
        webPayFragment.setArguments(bundle);
        // Replaces whatever page currently sits in wy_content_fl, such as a status check.
        FragmentUtils.replaceFragment(activity.getFragmentManager(), webPayFragment, ResourceUtils.getId("wy_content_fl", "id"));
    }

    private void orderFail(String msg) {
        LogUtils.debug("create order fail:" + msg);
        if (WyGameHandler.payCallback != null) {
            WyGameHandler.payCallback.onFail(msg);
        }
        // The callback hears of the failure before the dialog is closed.
        WyGameHandler.removePayDialog();
    }

    /**
     * 关闭支付弹框: 支付页面退出回退栈, 容器从游戏画面移除
     */
    public void onRemove() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Each pay page went on the back stack; popping them all at once leaves no page that a
        // later back press could bring back without its container. Not possible once the
        // activity saved its state.
        if (fragmentManager.getBackStackEntryCount() > backStackBase && !fragmentManager.isStateSaved()) {
            // For example, with backStackBase 2 and entries 0 to 4, entry 2 is the first pay page.
            // Popping by its id inclusive removes entries 2, 3 and 4 and keeps the game's 0 and 1.
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(backStackBase).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        ((ViewGroup) frameView.getParent()).removeView(frameView);
        // Clearing this after detaching tells pending createOrder callbacks that the dialog is
        // gone.
        frameView = null;
    }
}
