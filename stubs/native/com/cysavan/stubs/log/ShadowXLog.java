// Stands in for the native logger of miriren_common_jni (XLog.xLog): prints the line to standard output.
package com.cysavan.stubs.log;

import com.miriren.common.utils.XLog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(XLog.class)
public class ShadowXLog {

    @Implementation
    protected static void xLog(char level, String tag, String msg) {
        System.out.println(level + "/" + tag + ": " + msg);
    }
}
