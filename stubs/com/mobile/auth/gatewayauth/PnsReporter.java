// Stand-in for the number-auth SDK's log reporter (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth;

/** Switches the SDK's own log lines on or off. */
public class PnsReporter {
    boolean loggerEnabled;

    public void setLoggerEnable(boolean enable) {
        loggerEnabled = enable;
    }
}
