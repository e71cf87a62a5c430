package com.cysavan.publiclib.bgstart.api;

/**
 * The answer to a request for the background-start permission.
 */
public interface PermissionListener {

    /**
     * Also heard where no such permission exists.
     */
    void onGranted();

    void onDenied();

    /**
     * The user left the permission screen without an answer that can be read back.
     */
    void cancel();
}
