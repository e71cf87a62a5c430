/*
 * Converts between the app's numeric values and the SDK's. User and channel ids become decimal
 * strings and are parsed back, with unparsable text mapped to 0. Image format and mirror mode are
 * mapped to the SDK's integer codes.
 */
package com.cysavan.youmeengine;

import com.miriren.common.utils.XLog;
import com.cysavan.publiclib.mediaEngine.interfaces.BaseModel;

public class AlviVanModel implements BaseModel<String, String> {
    private static final String TAG = "AlviVanModel";

    @Override
    public long transferUserId(String obj) {
        // Any parse failure, including null, empty, non-numeric or out-of-range text, logs and
        // returns 0, e.g. "123" gives 123 and "abc" gives 0.
        try {

            return Long.parseLong(obj);
        } catch (Exception e) {
            XLog.e(TAG, "transferUserId error : %s", e.getMessage());
        }
        return 0;
    }

    @Override
    public String transferUserId(long obj) {
        return String.valueOf(obj);
    }

    @Override
    public long transferChannelId(String obj) {
        // Same rule as the user id parser: any failure logs and gives 0.
        try {
            return Long.parseLong(obj);
        } catch (Exception e) {
            XLog.e(TAG, "transferChannelId error : %s", e.getMessage());
        }
        return 0;
    }

    @Override
    public String transferChannelId(long obj) {
        return String.valueOf(obj);
    }

    public int transferFmt(int fmt) {
        int yuvFmt;
        // Only 0 maps to 7; 1 and every other value map to 3.
        if (fmt == 1)
            yuvFmt = 3;
        else {
            if (fmt == 0)
                yuvFmt = 7;
            else
                yuvFmt = 3;
        }
        return yuvFmt;
    }

    public int transferMirrorMode(int mirrorMode) {
        // Only 0 maps to 1; 1 and every other value map to 2.
        if (mirrorMode == 1)
            return 2;
        else if (mirrorMode == 0)
            return 1;
        else
            return 2;
    }

}
