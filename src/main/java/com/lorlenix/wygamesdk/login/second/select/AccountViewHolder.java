/*
 * Holds one row of the saved-account drop-down list. The constructor caches the row's icon,
 * account text and clear button, and bind fills them for one account, choosing the icon by
 * comparing the login type with string resources. ItemActionListener carries select and delete
 * events, identified by row position, back to whoever builds the adapter.
 */
package com.lorlenix.wygamesdk.login.second.select;

import android.view.View;
import android.wanyugame.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

/**
 * the view holder is used to create the item view
 */
public class AccountViewHolder extends RecyclerView.ViewHolder {
    /**
     * Public so that code outside the holder can attach the delete click to it.
     */
    public Button clearButton;
    public RelativeLayout itemLayout;

    private ImageView iconView;
    private TextView accountText;

    public AccountViewHolder(View itemView) {
        super(itemView);
        // The row's root view must be a RelativeLayout, or this cast throws.
        itemLayout = (RelativeLayout) itemView;
        iconView = (ImageView) itemView.findViewById(ResourceUtils.getId("wy_account_type_icon_iv", "id"));
        accountText = (TextView) itemView.findViewById(ResourceUtils.getId("wy_logged_in_account_tv", "id"));
        clearButton = (Button) itemView.findViewById(ResourceUtils.getId("wy_clear_btn", "id"));
    }

    /**
     * Each resource string sits on the left of equals, so a null or unrecognised login type does
     * not throw and falls through to the phone icon.
     */
    public void bind(String account, String loginType) {
        if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_visitor", "string")).equals(loginType)) {
            iconView.setImageResource(ResourceUtils.getId("wy_iv_visitor_login_small", "drawable"));
        } else if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wk_account", "string")).equals(loginType)) {
            iconView.setImageResource(ResourceUtils.getId("wy_iv_wk_account_login_small", "drawable"));
        } else if (ResourceUtils.getString(ResourceUtils.getId("wy_login_type_wx", "string")).equals(loginType)) {
            iconView.setImageResource(ResourceUtils.getId("wy_iv_wx_login_small", "drawable"));
        } else {
            iconView.setImageResource(ResourceUtils.getId("wy_iv_phone_login_small", "drawable"));
        }
        ViewUtils.adaptView(iconView);
        accountText.setText(account);
    }


    /**
     * The fragment treats each position as an index into the account list it handed to the
     * adapter.
     */
    interface ItemActionListener {

        void onItemSelect(int position);

        void onItemDelete(int position);
    }
}
