/*
 * A one-method contract: start is the call that sets the presenter working.
 */
package com.lorlenix.wygamesdk.base;

/**
 * Presenter基类
 */
public interface BasePresenter {
    void start();
}
