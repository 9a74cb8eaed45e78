/*
 * Receives WeChat's callback after a login or share request and acts on the result. onCreate
 * builds the IWXAPI for AppConfig.wxAppId and passes the launching intent to handleIntent, which
 * calls back onResp on this activity. On a successful login, the code is saved for
 * FirstLoginFragment when its static isWxLogin flag is set; otherwise bindWxAccount sends it to
 * the server, and the observer shows a toast and closes the activity. Failures show a toast; most
 * outcomes end in finish, and the floating ball sidebar is also removed after a bind attempt or
 * after a failure that is not part of a login.
 */
package game.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.ball.FloatBallSidebarFrameLayout;
import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.result.ResultWxBind.ResultWxBindBody;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import sdk.core.app.config.AppConfig;

import okhttp3.ResponseBody;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with baseResp.getType() in onResp: 1 is the type of an auth response, which is why
     * that branch can cast to SendAuth.Resp, and 2 is the type of a share response.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    /**
     * Created in onCreate and used only there to dispatch the incoming intent.
     */
    private IWXAPI wxApi;

    /**
     * Shared exit for the bind callbacks and for failed responses outside a login; the floating
     * ball sidebar is removed before the activity closes.
     */
    final void removeFloatBallAndFinish() {
        FloatingMagnetView.removeFloatBallSidebar();
        finish();
    }

    /**
     * 绑定微信
     *
     * @param code 微信返回
     */
    public void bindWxAccount(String code) {
        // Sends the auth code to the server; onResp returns right after calling this, so the
        // activity stays open until the observer's onNext or onError closes it.
        RetrofitUtils.getInstance().wxBind(
                RequestUtils.getInstance().buildWxBindRequest(code),
                new WyObserver<ResponseBody>() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or server failures show the bind error toast and close the
                        // activity, just as a completed response does.
                        super.onError(e);
                        ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_bind_error", "string")));
                        LogUtils.error("微信绑定错误，请检查");
                        removeFloatBallAndFinish();
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        super.onNext(responseBody);
                        String text = "";
                        try {
                            // The body is read through the inherited getBody after super.onNext
                            // has received the response; a null result is reported as a network
                            // error below.
                            ResultWxBindBody body = getBody(ResultWxBindBody.class);
                            if (body != null) {
                                // A non-null body with a null status throws here; the catch then
                                // skips the toast, but the activity is still closed below.
                                if (body.getStatus().equals("ok")) {
                                    text = ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_bind_success", "string"));
                                } else {
                                    LogUtils.info(body.getErrmsg());
                                    // Any status other than "ok" shows the server's own error
                                    // message as the toast text.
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
                        // Runs whether parsing succeeded or threw, so a parsed response and a
                        // failed parse both close the activity.
                        removeFloatBallAndFinish();
                    }

                    // Left empty and does not call super, so the Disposable is not kept anywhere
                    // here.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the fullscreen activity only serves as the screen WeChat returns
        // to.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId, false);
        try {
            // Dispatches the WeChat data in the launching intent to onReq or onResp on this
            // activity; an exception is only printed and the activity stays open.
            wxApi.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests started by WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Set before any branch, so back handling in the floating ball sidebar is re-enabled
        // whatever the result.
        FloatBallSidebarFrameLayout.isBackEnable = true;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        String code = ((SendAuth.Resp) baseResp).code;
                        // With an empty code nothing is stored or sent, and the method returns
                        // below without calling finish.
                        if (!TextUtils.isEmpty(code)) {
                            // When the static FirstLoginFragment.isWxLogin flag is false, the code
                            // goes to the bind request instead of the login.
                            if (!FirstLoginFragment.isWxLogin) {
                                bindWxAccount(code);
                                // Returning skips finish here; the bind observer closes the
                                // activity when the request ends.
                                return;
                            }
                            // For a login the code is handed over through SpUtils under wxCodeKey,
                            // and the flag is cleared so a later successful auth goes to the bind
                            // path.
                            SpUtils.getInstance().put(FirstLoginFragment.wxCodeKey, code);
                            FirstLoginFragment.isWxLogin = false;
                            // Only finish: the floating ball is left in place after a login.
                            finish();
                        }
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        // A successful share just closes the activity.
                        finish();
                        break;
                }
                // No success path reaches removeFloatBallAndFinish; response types other than 1
                // and 2 leave the activity open.
                return;
            // Denied, cancelled and any other error code are handled the same way: the
            // no-authorization toast, then a plain finish with the login flag cleared during a
            // login, or else the shared exit below.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_no_authorization", "string")));
                if (FirstLoginFragment.isWxLogin) {
                    FirstLoginFragment.isWxLogin = false;
                    finish();
                    return;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_no_authorization", "string")));
                if (FirstLoginFragment.isWxLogin) {
                    FirstLoginFragment.isWxLogin = false;
                    finish();
                    return;
                }
                break;
            default:
                ToastUtils.show(ResourceUtils.getString(ResourceUtils.getResourceId("wy_wx_no_authorization", "string")));
                if (FirstLoginFragment.isWxLogin) {
                    FirstLoginFragment.isWxLogin = false;
                    finish();
                    return;
                }
                break;
        }
        // Reached only by the error branches when no login was in progress.
        removeFloatBallAndFinish();
    }
}
