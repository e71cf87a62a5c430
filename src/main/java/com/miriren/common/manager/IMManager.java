/*
 * Controls the instant-messaging connection through native calls and maps the native state code
 * onto the IMState enum.
 */
package com.miriren.common.manager;

public class IMManager {
    public enum IMState {
        IM_UNCONNECT_STATE,
        IM_CONNECTING_STATE,
        IM_WAIT_FOR_CONFIRM,
        IM_CONNECTED_STATE,
        IM_CONNECT_FAILED_STATE,
        IM_CONNECT_LOST_STATE,
        IM_HAS_KICKOUT_STATE,
        IM_TOKEN_EXPIRED_STATE;
    }

    public enum IMKeepAliveType {
        BACKGROUND,
        ACTIVE,
        EFFECTIVE;
    }

    private native void nativeConnectIM(boolean isUpdateToken);
    private native void nativeDisconnectIM();
    private native int nativeGetIMState();
    private native boolean nativeHandlePushNotify(String payload);
    private native void nativeSecondConfirm();
    private native void nativeSetKeepAliveType(int keepAliveType);
    private native void nativeUpdateDeviceToken(String deviceToken);

    /**
     * Kept for older callers; it behaves the same as connectIM(false).
     */
    @Deprecated
    public void connectIM() {
        connectIM(false);
    }

    public void disconnectIM() {
        nativeDisconnectIM();
    }

    /**
     * The native int is used as an index into IMState.values(), so the order of the constants is
     * the contract. For example, 0 is IM_UNCONNECT_STATE and 3 is IM_CONNECTED_STATE. Reordering
     * or inserting constants changes the mapping, and a code outside 0 to 7 throws
     * ArrayIndexOutOfBoundsException.
     */
    public IMState getIMState() {
        return IMState.values()[nativeGetIMState()];
    }

    public boolean handlePushNotify(String payload) {
        return nativeHandlePushNotify(payload);
    }

    public void secondConfirm() {
        nativeSecondConfirm();
    }

    public void setKeepAliveType(int keepAliveType) {
        nativeSetKeepAliveType(keepAliveType);
    }

    public void  updateApnsDeviceToken(String deviceToken) {
        nativeUpdateDeviceToken(deviceToken);
    }

    public void connectIM(boolean isUpdateToken) {
        nativeConnectIM(isUpdateToken);
    }
}
