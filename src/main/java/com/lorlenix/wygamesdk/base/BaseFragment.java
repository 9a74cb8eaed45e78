/*
 * Supplies a loading dialog that is built lazily and reused by every show and hide call, and back
 * navigation by popping the fragment back stack. showLoading and hideLoading only forward to the
 * dialog methods; onBack and returnToLogin both only close the current page. Subclasses may
 * override any of these.
 */
package com.lorlenix.wygamesdk.base;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lorlenix.wygamesdk.view.LoggingInDialog;

/**
 * 登录弹窗里各页面的基类：根布局吞掉触摸事件，不让点击落到下面的游戏画面；提供延时用的handler、
 * 载入框和返回上一页。
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {

    /**
     * Bound to the main looper, so delayed page actions run on the UI thread whichever thread
     * posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    private LoggingInDialog mLoggingInDialog;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Takes effect only on views that register this fragment as their OnTouchListener.
        return true;
    }

    public void showLoadingDialog() {
        // Built on first show with the fragment's activity at that moment, then reused.
        if (mLoggingInDialog == null) {
            mLoggingInDialog = new LoggingInDialog(getActivity());
        }
        mLoggingInDialog.show();
    }

    public void hideLoadingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mLoggingInDialog != null && mLoggingInDialog.isShowing()) {
            mLoggingInDialog.dismiss();
        }
    }

    public void showLoading() {
        showLoadingDialog();
    }

    public void hideLoading() {
        hideLoadingDialog();
    }

    public void onBack() {
        closeFragment();
    }

    public void closeFragment() {
        // Pops one back-stack entry; onBack and returnToLogin both end here and go back a single
        // page.
        getFragmentManager().popBackStack();
    }

    public void returnToLogin() {
        closeFragment();
    }
}
