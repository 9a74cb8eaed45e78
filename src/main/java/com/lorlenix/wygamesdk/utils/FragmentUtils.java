package com.lorlenix.wygamesdk.utils;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * Puts a fragment into the container, on the back stack so that going back returns to the previous one.
 */
public class FragmentUtils {
    /**
     * commitAllowingStateLoss does not throw after onSaveInstanceState. The change may then be
     * lost if the activity is restored.
     */
    public static void replaceFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        fragmentManager.beginTransaction()
                .replace(containerId, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Replaces the fragment, just like showFragment().
     */
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        replaceFragment(fragmentManager, fragment, containerId);
    }

    public static void showFragment(FragmentManager fragmentManager, Fragment fragment, int containerId) {
        replaceFragment(fragmentManager, fragment, containerId);
    }
}
