// Stand-in for the carrier number-auth SDK (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.mobile.auth.gatewayauth.model.TokenRet;

import java.util.ArrayList;
import java.util.List;

/**
 * One-click sign-in through the carrier. Every answer reaches the TokenResultListener on the main
 * thread as TokenRet JSON with the SDK's result codes. The environment counts as available once an
 * SDK key is set. getLoginToken opens the auth page (the registered layouts are inflated and handed
 * to their delegates), then presses its login button for the user. The token is "oneclick-" followed by
 * the SIM's number, which the game server stand-in resolves to that phone's account.
 */
public class PhoneNumberAuthHelper {
    private static final String CODE_TOKEN_SUCCESS = "600000";
    private static final String CODE_AUTH_PAGE_SHOWN = "600001";
    private static final String CODE_SDK_INFO_INVALID = "600017";
    private static final String CODE_ENV_AVAILABLE = "600024";
    private static final String VENDOR = "CMCC";
    /** Number of the SIM in the stand-in device. */
    private static final String SIM_NUMBER = "13800138000";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private final List<AuthRegisterXmlConfig> xmlConfigs = new ArrayList<>();
    private TokenResultListener listener;
    private String sdkInfo = "";
    private AuthUIConfig uiConfig;
    private boolean pageOpen;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo == null ? "" : sdkInfo;
    }

    public void setAuthUIConfig(AuthUIConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfigs.add(config);
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfigs.clear();
    }

    /** Custom views added in code; the callers register none, so there is nothing to drop. */
    public void removeAuthRegisterViewConfig() {
    }

    public void checkEnvAvailable(int type) {
        if (sdkInfo.isEmpty()) {
            answer(false, CODE_SDK_INFO_INVALID, "AppID、Appkey解析失败", null);
        } else {
            answer(true, CODE_ENV_AVAILABLE, "终端支持认证", null);
        }
    }

    public void accelerateLoginPage(int timeout, final PreLoginResultListener preLoginListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sdkInfo.isEmpty()) {
                    preLoginListener.onTokenFailed(VENDOR, "AppID、Appkey解析失败");
                } else {
                    preLoginListener.onTokenSuccess(VENDOR);
                }
            }
        });
    }

    public void getLoginToken(final Context context, int timeout) {
        if (sdkInfo.isEmpty()) {
            answer(false, CODE_SDK_INFO_INVALID, "AppID、Appkey解析失败", null);
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                openPage(context);
            }
        });
    }

    /**
     * In this stub, closing the page only clears the flag, so a token answer still queued is
     * dropped and no view is torn down; the SDK's quitLoginPage closes the auth page itself.
     */
    public void quitLoginPage() {
        pageOpen = false;
    }

    private void openPage(Context context) {
        for (AuthRegisterXmlConfig config : xmlConfigs) {
            View view = LayoutInflater.from(context).inflate(config.layoutId, null);
            config.delegate.setRootView(view);
            config.delegate.onViewCreated(view);
        }
        pageOpen = true;
        answer(true, CODE_AUTH_PAGE_SHOWN, "唤起授权页成功", null);
        // The user presses the page's login button; a page closed before that gives no token.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pageOpen) {
                    answer(true, CODE_TOKEN_SUCCESS, "获取token成功", "oneclick-" + SIM_NUMBER);
                }
            }
        });
    }

    private void answer(final boolean success, String code, String msg, String token) {
        final String ret = new TokenRet(VENDOR, code, msg, token).toJsonString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (success) {
                    listener.onTokenSuccess(ret);
                } else {
                    listener.onTokenFailed(ret);
                }
            }
        });
    }
}
