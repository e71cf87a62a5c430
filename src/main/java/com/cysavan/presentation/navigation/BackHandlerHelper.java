package com.cysavan.presentation.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Gives a back press to the activity's fragments first: a shown fragment with its own back stack
 * pops it; then the activity's own back stack (a page added over a fragment, as the address book
 * adds an organization page) pops.
 */
public class BackHandlerHelper {

    /**
     * @return true when a fragment took the back press
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        return handleBackPress(activity.getSupportFragmentManager());
    }

    /**
     * Depth first: a shown child fragment's own back stack is popped before this manager's, so the
     * innermost page closes first.
     */
    public static boolean handleBackPress(FragmentManager fragmentManager) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment.isAdded() && fragment.isVisible() && !fragment.isHidden()
                    && handleBackPress(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        // No child took the press, so this level pops if it has entries; otherwise the press is
        // left to the caller.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }
}
