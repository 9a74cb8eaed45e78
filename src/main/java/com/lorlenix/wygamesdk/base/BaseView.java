/*
 * A generic contract in which T is the presenter type the view is given.
 */
package com.lorlenix.wygamesdk.base;

/**
 * View基类，由Presenter在创建时注入自己
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
