package com.brirodor.base.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Puts one fragment at a time into a container.
 */
public final class FragmentUtils {

    private FragmentUtils() {
    }

    /**
     * Replaces whatever the container shows (from, when the caller knows it) with to. Asking for
     * the fragment already shown changes nothing.
     */
    public static void switchFragment(FragmentManager fragmentManager, Fragment from, Fragment to, int containerId) {
        if (fragmentManager == null || to == null) {
            return;
        }
        if (from == to && to.isAdded()) {
            return;
        }
        fragmentManager.beginTransaction()
                .replace(containerId, to)
                .commit();
    }
}
