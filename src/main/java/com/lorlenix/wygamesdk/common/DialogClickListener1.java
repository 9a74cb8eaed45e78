/*
 * Dialog click listener that keeps a reference to an InitCallback; its onClick ignores the click
 * and changes no state.
 */
package com.lorlenix.wygamesdk.common;

import android.content.DialogInterface;

class DialogClickListener1 implements DialogInterface.OnClickListener {
    final InitCallback parent;

    DialogClickListener1(InitCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
