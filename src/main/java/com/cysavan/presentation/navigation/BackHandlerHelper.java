package com.cysavan.presentation.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Gives a back press to the activity's fragments first: a shown fragment with its own back stack
 * pops it.
 */
public class BackHandlerHelper {

    /**
     * @return true when a fragment took the back press
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    public static boolean handleBackPress(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isAdded() && fragment.isVisible() && !fragment.isHidden()) {
                FragmentManager child = fragment.getChildFragmentManager();
                if (handleBackPress(child)) {
                    return true;
                }
                if (child.getBackStackEntryCount() > 0) {
                    child.popBackStack();
                    return true;
                }
            }
        }
        return false;
    }
}
