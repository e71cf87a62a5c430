/*
 * Watches a path for every file event type but takes no action when events arrive.
 */
package com.cysavan.smartdevice.utils;

import android.os.FileObserver;

public class WifiFileObserver extends FileObserver {
    private final String TAG = getClass().getSimpleName();
    public WifiFileObserver(String path) {
        super(path, ALL_EVENTS);
    }

    @Override
    public void onEvent(int i, String s) {
    }
}
