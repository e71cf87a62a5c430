/*
 * Forwards short-link and original-link lookups to native code; both methods return void, so this
 * class itself hands back no result.
 */
package com.miriren.common.manager;

/*
 * 短链接管理类
 */
public class ShortLinkManager {
    public void requestShortLink(String originalLink) {
        nativeRequestShortLink(originalLink);
    }

    public void requestOriginalLink(String shortLink) {
        nativeRequestOriginalLink(shortLink);
    }

    // JNI interfaces
    private native void nativeRequestShortLink(String originalLink);
    private native void nativeRequestOriginalLink(String shortLink);
}
