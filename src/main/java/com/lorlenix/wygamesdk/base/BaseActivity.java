package com.lorlenix.wygamesdk.base;

import android.app.Activity;

/**
 * Activity基类
 */
public abstract class BaseActivity extends Activity {
}
