// Stand-in for AndroidAutoSize's AutoSizeLog (me.jessyan.autosize.utils), which no registry serves.
package me.jessyan.autosize.utils;

import android.util.Log;

public class AutoSizeLog {
    public static void d(String message) {
        Log.d("AndroidAutoSize", message);
    }
}
