/*
 * Callback interface with a single no-argument method, onExit.
 */
package com.lorlenix.wygamesdk.result;

public interface OnExitListener {
    void onExit();
}
