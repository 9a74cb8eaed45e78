// Stand-in for the number-auth SDK's custom-view delegate (com.mobile.auth.gatewayauth, not served by any registry).
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

/** Gets the inflated custom layout when the auth page opens; findViewById looks inside it. */
public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    /** Called by the auth page before onViewCreated. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }
}
