/*
 * Sends a feedback text and a contact string to native code in one call.
 */
package com.miriren.common.manager;

public class FeedbackManager {

    private native void nativeSendFeedback(String content, String contact);

    public void sendFeedback(String content,String contact) {
        nativeSendFeedback(content, contact);
    }
}
