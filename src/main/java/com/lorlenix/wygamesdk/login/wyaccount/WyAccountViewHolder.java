/*
 * Holds one row of the saved-account list. bind stores the row's position and shows the account
 * name, and a tap on the row reports that stored position to the adapter's click listener.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * 多账号viewholder
 *
 */

public class WyAccountViewHolder extends RecyclerView.ViewHolder {

    private TextView mTvAccount;

    AccountListAdapter.AccountItemClickListener listener;
    /**
     * Set by bind. A tap before bind reports the default value of 0.
     */
    int position;

    public WyAccountViewHolder(View itemView, AccountListAdapter.AccountItemClickListener listener) {
        super(itemView);
        this.listener=listener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored when no listener was given.
                if (WyAccountViewHolder.this.listener != null)
                    WyAccountViewHolder.this.listener.onItemClick(position);
            }
        });
        mTvAccount = (TextView) itemView.findViewById(ResourceUtils.getId("wk_account_tv", "id"));
    }

    public void bind(String account, int position) {
        //绑定数据
        this.position=position;
        mTvAccount.setText(account);
    }
}
