/*
 * Stand-in for the native side of ShortLinkManager (libmiriren_common_jni): short links and their long links, kept
 * by the IM core stand-in's link part (ImLinks).
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.ShortLinkManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ShortLinkManager.class)
public class ShadowShortLinkManager {

    private static ImLinks links() {
        return ImCore.get().part(ImLinks.class, ImLinks::new);
    }

    @Implementation
    protected void nativeRequestShortLink(String originalLink) {
        links().requestShortLink(originalLink);
    }

    @Implementation
    protected void nativeRequestOriginalLink(String shortLink) {
        links().requestOriginalLink(shortLink);
    }
}
