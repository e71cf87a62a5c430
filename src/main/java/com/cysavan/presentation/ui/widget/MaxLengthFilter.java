/*
 * Rejects any edit whose result would measure more than mMax by StringUtils.computeStringLength,
 * and shows a toast instead of truncating. It measures only the inserted span, plus the
 * destination without the range being replaced.
 */
package com.cysavan.presentation.ui.widget;

import android.text.InputFilter;
import android.text.Spanned;

import com.miriren.common.utils.XLog;
import com.cysavan.miriren.R;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.LeiaBoxUtils;
import com.cysavan.publiclib.utils.StringUtils;

public class MaxLengthFilter implements InputFilter {
    private static final String TAG = "MaxLengthFilter";
    private final int mMax;

    public MaxLengthFilter(int max){mMax=max;}

    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend){

        int srcLength = StringUtils.computeStringLength(source.subSequence(start, end).toString());
        // With mMax 20, an 18-long destination with nothing replaced plus a 3-long insertion gives
        // 21, so the whole insertion is dropped.
        int dstLength = StringUtils.computeStringLength(dest.toString())
                - StringUtils.computeStringLength(dest.subSequence(dstart, dend).toString());
        int destLen=srcLength+dstLength;
        XLog.i(TAG,"String.valueOf(destLen + sourceLen)="+ String.valueOf(destLen));
        if(destLen> mMax){
            // The message is formatted with mMax/2 and mMax, e.g. 10 and 20 for mMax 20.
            ToastUtils.show(String.format(LeiaBoxUtils.getContext().getString(R.string.comment_input_overflow), (mMax/2),mMax));
            return "";
        }else {
            // An empty source with a non-empty replaced range is a deletion; this path removes
            // the whole replaced range.
            if(source.length()<1 && (dend-dstart>=1)){
                return "";
            }
            return source;
        }
    }
}
