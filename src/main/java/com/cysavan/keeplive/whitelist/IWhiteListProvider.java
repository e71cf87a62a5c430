package com.cysavan.keeplive.whitelist;

import android.app.Application;

import java.util.List;

/**
 * Lists the system screens where the user can let the app run in the background.
 */
public interface IWhiteListProvider {
    List<WhiteListIntentWrapper> getWhiteList(Application application);
}
