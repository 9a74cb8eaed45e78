package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.AppContext;

// 账号选择的RecyclerView适配器的ViewHolder
public class WyAccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * Position is refreshed on every bind, so a recycled holder reports the row it shows now.
     */
    private WyAccountView.AccountSelectListener listener;
    private TextView textView;
    private int position;

    public WyAccountViewHolder(View itemView, WyAccountView.AccountSelectListener listener) {
        super(itemView);
        this.listener = listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes clicks do nothing.
                if (WyAccountViewHolder.this.listener != null)
                    WyAccountViewHolder.this.listener.onItemSelected(position);
            }
        });
        this.textView = (TextView) itemView.findViewById(AppContext.getId("wk_account_tv", "id"));
    }

    public void bind(String value, int position) {
        this.position = position;
        this.textView.setText(value);
    }
}
