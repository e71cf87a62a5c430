/*
 * Callback that receives a context and an intent.
 */
package com.cysavan.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    void onNotificationClick(Context context, Intent intent);
}
