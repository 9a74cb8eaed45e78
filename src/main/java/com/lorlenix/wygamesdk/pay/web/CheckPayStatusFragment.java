/*
 * Shows the payment status screen after a web payment and confirms the order with the server.
 * Picking "cancelled" or "completed" starts a visible countdown. When an order id was passed in,
 * it also starts a poll every 2 s that allows 3 or 6 failed checks. Each poll tick goes from the
 * timer thread to PollHandler, then to checkPayStatus and the server, and back through the
 * callback field to PollResultCallback. That callback either marks the order paid and ends at
 * once, or adds to the static pollCount. The countdown and the poll both end in finishPayCheck,
 * which stops the timers, reports the result through WyGameHandler.payCallback and closes the
 * dialog. The poll timer, task and counter are static, so every instance shares them.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;
import sdk.core.app.config.AppConfig;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

/**
 * ClassName: CheckPayStatusFragment <br/>
 * Function: 订单查询及充值状态显示 <br/>
 */

public class CheckPayStatusFragment extends BaseFragment implements View.OnClickListener {

    //订单状态
    private RelativeLayout statusLayout;
    //支付额度
    private LinearLayout adkPayLayout;
    //倒计时进度条布局
    private LinearLayout countDownLayout;
    //取消支付按钮
    private TextView alreadyCancelText;
    //已完成支付按钮
    private TextView alreadyCompleteText;
    //咨询客服
    private TextView customerServiceText;
    //订单id
    private String orderId = "";
    //时间描述
    TextView countDownText;
    //计时器
    private CountDownTimer countDownTimer;
    //轮询查询定时器
    private static Timer pollTimer;
    //轮询定时器任务
    private static TimerTask pollTask;
    //被轮询的次数
    static int pollCount = 0;
    //状态回调
    IResult<String> callback;
    //判断是否支付成功
    boolean paid = false;

    /**
     * 初始化控件及监听器
     *
     * @param view 根布局
     */
    private void initViews(View view) {
        // Views are found through resource names rather than generated ids. Each name must match
        // an id in the wy_fragment_check_order layout, or findViewById returns null and the
        // listener calls below throw.
        statusLayout = (RelativeLayout) view.findViewById(ResourceUtils.getResId("wy_pay_status_ly", "id"));
        adkPayLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_adk_pay_ly", "id"));
        countDownLayout = (LinearLayout) view.findViewById(ResourceUtils.getResId("wy_count_down_pb_ly", "id"));
        alreadyCancelText = (TextView) view.findViewById(ResourceUtils.getResId("wy_already_cancel_pay_tv", "id"));
        alreadyCompleteText = (TextView) view.findViewById(ResourceUtils.getResId("wy_already_complete_pay_tv", "id"));
        countDownText = (TextView) view.findViewById(ResourceUtils.getResId("wy_count_down_tv", "id"));
        customerServiceText = (TextView) view.findViewById(ResourceUtils.getResId("wy_please_call_customer_q_tv", "id"));

        // All three buttons go to onClick, which tells them apart by resource id.
        customerServiceText.setOnClickListener(this);
        alreadyCancelText.setOnClickListener(this);
        alreadyCompleteText.setOnClickListener(this);
        // The contact button shows the configured label plus the number only when
        // AppConfig.customerQq is set, because onClick builds the chat link from that number;
        // otherwise the button is hidden.
        if (!TextUtils.isEmpty(AppConfig.customerQq)) {
            String contactCustomerQ = ResourceUtils.getString(ResourceUtils.getResId("wy_contact_customer_q", "string"));
            customerServiceText.setText(contactCustomerQ + AppConfig.customerQq);
        } else {
            customerServiceText.setVisibility(View.GONE);
        }

        ViewUtils.adaptView(statusLayout);
        ViewUtils.adaptView(adkPayLayout);
        ViewUtils.adaptView(countDownLayout);
        ViewUtils.adaptTextView(alreadyCompleteText);
        ViewUtils.adaptTextView(alreadyCancelText);
        ViewUtils.adaptView(customerServiceText);

    }


    /**
     * 轮询查询订单状态
     */
    private void startPolling(final String orderId, final int targetCount) {
        // PollHandler uses the implicit Handler() constructor, so it binds to the looper of the
        // calling thread (the main thread, via onClick). checkPayStatus therefore runs there, not
        // on the timer thread.
        final Handler handler = new PollHandler(this, orderId, targetCount);
        // pollTimer is static, so a poll already running from any instance stops a second one from
        // starting here; finishPayCheck nulls it so the next check can start.
        if (pollTimer == null) {
            // The task only posts message code 1; PollHandler turns each such message into one
            // server request.
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
            // A daemon timer thread does not keep the process alive; the first run comes 500 ms
            // after scheduling.
            pollTimer = new Timer(true);
            //设置每隔两秒执行一次
            pollTimer.schedule(pollTask, 500, 2000);
        }
    }

    /**
     * 开启查询订单状态倒计时
     *
     * @param targetCount 倒计时次数
     */
    private void startCountDown(final int targetCount) {
        adkPayLayout.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);
        // The integer resource holds seconds, and multiplying by 1000 gives milliseconds with a
        // tick every second; for example, a value of 15 runs for 15000 ms.
        countDownTimer = new CountDownTimer(ResourceUtils.getInteger(ResourceUtils.getResId("wy_check_order_count_down", "integer")) * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction, so 14600 ms left shows "14".
                countDownText.setText(millisUntilFinished / 1000 + "");
            }

            @Override
            public void onFinish() {
                // If time runs out before a poll succeeds, paid is still false and finishPayCheck
                // reports failure.
                finishPayCheck();
            }
        };
        countDownTimer.start();

        // orderId can be null when the argument was missing. Without an order id only the
        // countdown runs, and the result is always failure.
        if (orderId != null && !orderId.equals("")) {
            //开始轮询
            startPolling(orderId, targetCount);
        }
    }

    /**
     * 关闭Activity
     */
    private void closePayDialog() {
        //更改充值状态
        WyGameHandler.isPaying = false;

        //关闭Activity
        WyGameHandler.removePayDialog();
        // A channelNum of "0" skips the extra report; any other value passes the order id to
        // OtherUtils for the channel's own state check.
        if (!FusionUtil.getInstance().channelNum.equals("0")) {
            //通知渠道SDK当前支付状态
            OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        }
    }

    /**
     * 支付结束，主要是关闭定时器，释放资源等
     */
    final void finishPayCheck() {
        //关闭倒计时
        if (countDownTimer != null) {
            // Each timer is cancelled and nulled so a repeat call does nothing here and
            // startPolling can build a fresh poll timer next time.
            countDownTimer.cancel();
            countDownTimer = null;
        }
        //关闭定时轮询
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        //取消轮询任务
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        //轮询次数清零, 下次查询从头计数
        pollCount = 0;

        // Only PollResultCallback.onPaid sets paid to true, so a countdown expiry or a reached
        // failure limit both land in the fail branch.
        if (paid) {
            if (WyGameHandler.payCallback != null) {
                WyGameHandler.payCallback.onSuccess(ResourceUtils.getString(ResourceUtils.getResId("wy_pay_success", "string")));
            }
        } else {
            if (WyGameHandler.payCallback != null) {
                WyGameHandler.payCallback.onFail(ResourceUtils.getString(ResourceUtils.getResId("wy_pay_fail", "string")));
            }
        }
        // The dialog closes only after the game's callback has been given the result.
        closePayDialog();
    }

    /**
     * 查询支付状态
     *
     * @param orderId  订单id
     * @param callback 订单查询回调
     *                 订单状态 0未付款 1已付款
     */
    public void checkPayStatus(String orderId, final IResult<String> callback) {
        // The callback is kept in a field that the observer reads when the response arrives, so
        // each reply reaches the most recently registered callback.
        this.callback = callback;
        String params = RequestUtils.getInstance().buildCheckOrderParams(orderId);
        RetrofitUtils.getInstance().checkOrderState(params, new WyObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // A transport error counts as one failed poll.
                Log.e("DDDD", "订单查询错误，请检查");
                if (CheckPayStatusFragment.this.callback != null) {
                    CheckPayStatusFragment.this.callback.onFail("fail");
                }

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onNext(ResponseBody value) {
                super.onNext(value);
                try {
                    // getBody comes from WyObserver and parses the reply into
                    // ResultCheckOrderBody; a null result counts as a failure.
                    ResultCheckOrderBody orderBody = getBody(ResultCheckOrderBody.class);
                    if (orderBody != null) {
                        String status = orderBody.getStatus();
                        // "ok" only means the query worked; the order's pay_status then decides
                        // the result: "1" is paid, "0" is unpaid.
                        if (status.equals("ok")) {
                            orderBody.getOrder().getId();
                            String payStatus = orderBody.getOrder().getPay_status();
                            if (payStatus.equals("1")) {
                                if (CheckPayStatusFragment.this.callback != null) {
                                    CheckPayStatusFragment.this.callback.onSuccess("success");
                                }
                            } else if (payStatus.equals("0")) {
                                if (CheckPayStatusFragment.this.callback != null) {
                                    CheckPayStatusFragment.this.callback.onFail("fail");
                                }
                            }
                        } else {
                            if (CheckPayStatusFragment.this.callback != null) {
                                CheckPayStatusFragment.this.callback.onFail("fail");
                            }
                            LogUtils.logError(orderBody.getErrmsg());
                        }
                    } else {
                        if (CheckPayStatusFragment.this.callback != null) {
                            CheckPayStatusFragment.this.callback.onFail("fail");
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the reply, such as a NullPointerException when
                    // the order object is missing, counts as one failed poll.
                    e.printStackTrace();
                    if (CheckPayStatusFragment.this.callback != null) {
                        CheckPayStatusFragment.this.callback.onFail("fail");
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Both choices start the same countdown and differ only in the failure limit: 3 for
        // cancelled, 6 for completed. With checks at 0.5 s and then every 2 s, the sixth check
        // goes out at about 10.5 s.
        if (v.getId() == ResourceUtils.getResId("wy_already_cancel_pay_tv", "id")) {//充值已取消
            startCountDown(3);
        } else if (v.getId() == ResourceUtils.getResId("wy_already_complete_pay_tv", "id")) {//充值已完成
            startCountDown(6);
        } else if (v.getId() == ResourceUtils.getResId("wy_please_call_customer_q_tv", "id")) {//联系QQ客服号
            try {
                // Builds a chat deep link from AppConfig.customerQq and opens it with ACTION_VIEW.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + AppConfig.customerQq + "&version=" + "1";
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url));
                // The dialog closes whether or not the link opened. ActivityNotFoundException
                // means no installed app handles the link, and a toast asks the user to check the
                // client.
                startActivity(intent);
                closePayDialog();
            } catch (ActivityNotFoundException e) {
                ToastUtils.showToast(ResourceUtils.getString(ResourceUtils.getResId("wy_check_client_install", "string")));
                closePayDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_check_order", "layout"), container, false);
        view.setOnTouchListener(this);
        // The key comes from the wy_order_id string, the same key that
        // WebPayFragment.openCheckPayStatus writes.
        Bundle extras = getArguments();
        if (extras != null) {
            orderId = extras.getString(ResourceUtils.getString(ResourceUtils.getResId("wy_order_id", "string")));

            // payExtra is cleared once it has been copied into orderId, so a later
            // WebPayFragment.finishWebPay removes the dialog instead of opening another check
            // page.
            WyGameHandler.payExtra = "";
        }

        initViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A view's key listener only receives events while the view has focus, so the root is made
        // focusable in touch mode and focused on every resume.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Consuming the back key release keeps it from reaching the activity, so back cannot close
        // the page mid-check; the key press itself is not consumed.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //拦截返回键抬起事件
                return KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode;
            }
        });
    }
}
