// Stand-in for the number-auth SDK's pre-login listener (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth;

/** Answer of accelerateLoginPage: the carrier (vendor) name, or the vendor and a reason. */
public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String msg);
}
