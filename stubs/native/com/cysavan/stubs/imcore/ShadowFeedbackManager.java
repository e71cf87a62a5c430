/*
 * Stand-in for the native side of FeedbackManager (libmiriren_common_jni): sends the user's feedback to the IM core
 * stand-in's server (ImFeedback).
 */
package com.cysavan.stubs.imcore;

import com.miriren.common.manager.FeedbackManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeedbackManager.class)
public class ShadowFeedbackManager {

    @Implementation
    protected void nativeSendFeedback(String content, String contact) {
        ImFeedback.send(content, contact);
    }
}
