/*
 * Shows a list of account names, one row per string. The click listener is handed to each view
 * holder when it is created, and binding passes the name with its index, so clicks come back as
 * positions in the constructor's list.
 */
package com.lorlenix.wygamesdk.login.wyaccount;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

/**
 * 已保存账号下拉列表的适配器
 */
public class AccountListAdapter extends RecyclerView.Adapter<WyAccountViewHolder> {

    private List<String> mAccounts;
    private AccountItemClickListener mListener;

    public AccountListAdapter(List<String> accounts, AccountItemClickListener listener) {
        mAccounts = accounts;
        mListener = listener;
    }

    @Override
    public WyAccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The listener goes to the holder once at creation; bind supplies the position the holder
        // reports.
        return new WyAccountViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(ResourceUtils.getId("wy_item_wk_account", "layout"), parent, false), mListener);
    }

    @Override
    public void onBindViewHolder(WyAccountViewHolder holder, int position) {
        holder.bind(mAccounts.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    /**
     * 点击列表中第position个账号
     */
    public interface AccountItemClickListener {
        void onItemClick(int position);
    }
}
