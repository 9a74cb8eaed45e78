/*
 * Shows saved AccountInfo rows in a RecyclerView and reports taps to an ItemActionListener by row
 * index. The adapter keeps the list it was given and reads it for every bind and for the item
 * count, so the indices it reports point into that same list.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.wanyugame.v7.widget.RecyclerView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.List;

/**
 * Rows of the saved-account popup: a tap on a row selects it, a tap on its clear button deletes it.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountViewHolder> {

    private List<AccountInfo> accounts;
    private AccountViewHolder.ItemActionListener listener;

    public AccountAdapter(List<AccountInfo> accounts, AccountViewHolder.ItemActionListener listener) {
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getId("wy_item_logged_in_account", "layout"), parent, false);
        return new AccountViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(AccountViewHolder holder, final int position) {
        AccountInfo info = accounts.get(position);
        // Only the account text and the login type are passed; the holder decides how to show
        // them.
        holder.bind(info.getAccount(), info.getLoginType());
        // Listeners are set again on every bind, replacing the ones left from the row this holder
        // showed before.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index passed on is the position captured when this holder was last bound.
                listener.onItemSelect(position);
            }
        });
        holder.clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }
}
