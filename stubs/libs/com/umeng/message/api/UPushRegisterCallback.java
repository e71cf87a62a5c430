// Stand-in for Umeng push's UPushRegisterCallback (com.umeng.message.api), which no registry
// serves.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
