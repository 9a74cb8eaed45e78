/*
 * Handles the response to a role-info request. onNext casts the item to ResponseBody and passes it
 * to handleResponse. handleResponse gives it to WyObserver.onNext first and then parses it with
 * getBody. On an "ok" status it forwards the role to FusionUtil when a channel number is set, and
 * in the "test" environment it stores a role summary.
 */
package com.lorlenix.wygamesdk.common;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.cp.RoleInfo;
import com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo.ResultSendRoleInfoBody;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.result.WyObserver;

import okhttp3.ResponseBody;

final class RoleInfoObserver extends WyObserver {
    final RoleInfo roleInfo;

    RoleInfoObserver(RoleInfo roleInfo) {
        this.roleInfo = roleInfo;
    }

    public void handleResponse(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            ResultSendRoleInfoBody result = (ResultSendRoleInfoBody) getBody(ResultSendRoleInfoBody.class);
            if (result != null) {
                // A null status throws here and is only printed by the catch, so nothing is
                // forwarded.
                if (result.getStatus().equals("ok")) {
                    if (!TextUtils.isEmpty(FusionUtil.getInstance().channelNum)) {
                        FusionUtil.getInstance().fusionSendRoleInfo(roleInfo);
                    }
                    if (AppConfig.environment.equals("test")) {
                        // For example, name "Hero", id "7" and level "3" give "name:Hero; id:7;
                        // Lev:3".
                        AppConfig.testRoleInfo = "name:" + roleInfo.getRoleName() + "; id:" + roleInfo.getRoleId() + "; Lev:" + roleInfo.getRoleLev();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object o) {
        handleResponse((ResponseBody) o);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
