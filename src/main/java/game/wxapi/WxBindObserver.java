/*
 * Holds the same WeChat bind response handling as the anonymous observer in
 * WXEntryActivity.bindWxAccount, as a named class that keeps the activity it closes. It extends
 * the raw WyObserver, so onNext receives an Object that it casts to ResponseBody before passing it
 * to handleBindResponse, and getBody's result also needs a cast. The response path and the error
 * path both end by calling removeFloatBallAndFinish on the stored activity.
 */
package game.wxapi;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultWxBind.ResultWxBindBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

class WxBindObserver extends WyObserver {

    /**
     * Closed through removeFloatBallAndFinish once the request ends, successfully or not.
     */
    final WXEntryActivity activity;

    WxBindObserver(WXEntryActivity activity) {
        this.activity = activity;
    }

    public void handleBindResponse(ResponseBody responseBody) {
        // Calls the base onNext directly, because this class's own onNext only redirects here;
        // getBody is read after it.
        super.onNext(responseBody);
        String text = "";
        try {
            ResultWxBindBody body = (ResultWxBindBody) getBody(ResultWxBindBody.class);
            if (body != null) {
                if (body.getStatus().equals("ok")) {
                    text = ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_bind_success", "string"));
                } else {
                    LogUtils.info(body.getErrmsg());
                    text = body.getErrmsg();
                }
            } else {
                text = ResourceUtils.getString(ResourceUtils.getResourceId("wy_net_work_error", "string"));
            }
            //显示信息
            ToastUtils.show(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.removeFloatBallAndFinish();
    }

    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_bind_error", "string")));
        LogUtils.error("微信绑定错误，请检查");
        activity.removeFloatBallAndFinish();
    }

    @Override
    public void onNext(Object responseBody) {
        // A value that is not a ResponseBody fails this cast before any handling runs.
        handleBindResponse((ResponseBody) responseBody);
    }
}
