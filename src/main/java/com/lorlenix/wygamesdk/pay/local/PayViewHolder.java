package com.lorlenix.wygamesdk.pay.local;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * ClassName: PayViewHolder <br/>
 * Function: 充值item布局ViewHolder. <br/>
 */
class PayViewHolder {
    /**
     * Package-private fields with no accessors; each holds one view of a recharge item row, filled
     * by whoever inflates it.
     */
    RelativeLayout rootLayout;//根布局
    TextView amountText;//充值数额
    TextView statusText;//充值进度
    ImageView logoImage;//logo
    ImageView iconImage;//图标
    LinearLayout contentLayout;//内容布局
    TextView titleText;//标题
    TextView descText;//描述
}
