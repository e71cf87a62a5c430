/*
 * Stand-in for the native side of ChatManager (libmiriren_common_jni): text messages and their history, kept by the
 * IM core stand-in.
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.ChatManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ChatManager.class)
public class ShadowChatManager {

    private static ImChat chat() {
        return ImCore.get().part(ImChat.class, ImChat::new);
    }

    @Implementation
    protected int nativeSendTextMessage(boolean isGroupChat, String receiver, String message) {
        return chat().sendText(isGroupChat, receiver, message);
    }

    @Implementation
    protected void nativeRequestPageUp(boolean isGroupChat, String uuid, int limit, long sequence) {
        chat().requestPageUp(isGroupChat, uuid, limit, sequence);
    }
}
