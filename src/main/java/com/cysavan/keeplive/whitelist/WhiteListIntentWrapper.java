package com.cysavan.keeplive.whitelist;

import android.content.Intent;

/**
 * One white-list screen: the intent that opens it and the code that tells it apart.
 */
public class WhiteListIntentWrapper {
    private final Intent intent;
    private final int type;

    public WhiteListIntentWrapper(Intent intent, int type) {
        this.intent = intent;
        this.type = type;
    }
}
