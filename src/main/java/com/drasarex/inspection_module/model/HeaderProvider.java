/*
 * Supplies the HTTP token from MMKV's default store, giving an empty string when the store or the
 * "token" key is missing.
 */
package com.drasarex.inspection_module.model;

import com.telrevo.basic.http.HttpHeaderProvider;
import com.tencent.mmkv.MMKV;

public class HeaderProvider implements HttpHeaderProvider {

    @Override
    public String getToken() {
        MMKV mmkv = MMKV.defaultMMKV();
        if (mmkv != null) {
            return mmkv.decodeString("token","");
        }
        return "";
    }
}
