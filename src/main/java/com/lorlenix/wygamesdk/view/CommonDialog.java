/*
 * Builds its content view in onCreate from resources looked up by name, so the chained setters
 * must be called before show; onCreate reads their values only once. An empty or null title hides
 * the title view. Each button reports confirm as true only when it is the positive button. Without
 * a listener, the dialog dismisses itself.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * ClassName: CommonDialog <br/>
 * Function: 通用确认/取消弹框, 结果交给 OnCloseListener, 由它关闭弹框 <br/>
 */
public class CommonDialog extends Dialog implements View.OnClickListener {

    //弹框内容
    private final String content;
    //按钮回调
    private final OnCloseListener listener;
    /**
     * Null until the matching setter is called; onCreate then shows a null button name as empty
     * text.
     */
    private String title;
    private String positiveName;
    private String negativeName;

    public CommonDialog(Activity activity, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(activity, themeResId);
        setCancelable(cancelable);
        this.content = content;
        this.listener = listener;
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it. A String argument
     * picks this method, which sets no window title and only stores the text for onCreate.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setPositiveButton(String name) {
        this.positiveName = name;
        return this;
    }

    public CommonDialog setNegativeButton(String name) {
        this.negativeName = name;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout name is absent, getId returns 0 and setContentView fails on that id.
        setContentView(ResourceUtils.getId("wy_dialog_common", "layout"));
        TextView titleText = (TextView) findViewById(ResourceUtils.getId("wy_common_dialog_title_tv", "id"));
        TextView contentText = (TextView) findViewById(ResourceUtils.getId("wy_common_dialog_content_tv", "id"));
        Button positiveButton = (Button) findViewById(ResourceUtils.getId("wy_common_dialog_positive_btn", "id"));
        Button negativeButton = (Button) findViewById(ResourceUtils.getId("wy_common_dialog_negative_btn", "id"));

        contentText.setText(content);
        if (TextUtils.isEmpty(title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        positiveButton.setText(positiveName);
        negativeButton.setText(negativeName);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared by name lookup. Any view other than the positive button, here the
        // negative one, counts as cancel.
        boolean confirm = v.getId() == ResourceUtils.getId("wy_common_dialog_positive_btn", "id");
        if (listener != null) {
            listener.onClick(this, confirm);
        } else {
            dismiss();
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
