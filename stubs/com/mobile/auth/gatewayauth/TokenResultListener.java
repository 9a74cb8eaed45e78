// Stand-in for the number-auth SDK's token listener (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth;

/** Receives every answer of PhoneNumberAuthHelper as a TokenRet JSON string. */
public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
