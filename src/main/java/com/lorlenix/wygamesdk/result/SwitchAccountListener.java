/*
 * Callback interface with a single no-argument method, onLogout.
 */
package com.lorlenix.wygamesdk.result;

public interface SwitchAccountListener {
    void onLogout();
}
