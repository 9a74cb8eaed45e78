package com.lorlenix.wygamesdk.ball;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.pay.GameTestBase;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.function.Predicate;

/** A game (GameTestBase) plus lookups of the views the SDK puts over the game's activity. */
public abstract class OverlayTestBase extends GameTestBase {

    /**
     * The resource's string, so views are matched by the text they show.
     */
    protected static String text(String name) {
        return ResourceUtils.getString(ResourceUtils.getId(name, "string"));
    }

    /** The first view in the activity's window that matches, or null. */
    protected <V extends View> V find(Class<V> type, Predicate<V> match) {
        // Searches the activity window's decor view, so SDK views added over the game's content
        // are found too; views in a dialog's window are not.
        return find(activity.getWindow().getDecorView(), type, match);
    }

    protected <V extends View> V find(Class<V> type) {
        return find(type, v -> true);
    }

    /** The view showing exactly this text (a TextView, Button, ...), or null. */
    protected TextView findText(String text) {
        // An exact match on the whole text, not a substring; contentEquals compares against any
        // CharSequence.
        return find(TextView.class, v -> text.contentEquals(v.getText()));
    }

    /** The first view under root (e.g. a dialog's decor view) that matches, or null. */
    protected static <V extends View> V find(View view, Class<V> type, Predicate<V> match) {
        // Depth-first, a parent before its children, so the first match in child order wins.
        if (type.isInstance(view) && match.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type, match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
