/*
 * Declares one no-argument exitApp callback for implementers to supply.
 */
package com.cysavan.presentation.floatingview.callback;

public interface NoOperationCallback {
    public void exitApp();
}
