/*
 * Stand-in for the feedback part of the IM core's server: it keeps each feedback a signed-in user sends, with the
 * sender, the text and the way to reach them.
 */
package com.cysavan.stubs.imcore;

import java.util.ArrayList;
import java.util.List;

public final class ImFeedback {
    static final int SEND_SUCCESS = 600;
    static final int SEND_FAILED = 601;
    static final int ERR_EMPTY_FEEDBACK = 1601;

    private final ImCore core;
    private final List<String[]> received = new ArrayList<>();

    ImFeedback(ImCore core) {
        this.core = core;
    }

    private static ImFeedback get() {
        return ImCore.get().part(ImFeedback.class, ImFeedback::new);
    }

    /** What the server received, in order: the sender's user id, the text and the contact; for tests. */
    public static List<String[]> received() {
        synchronized (ImCore.get()) {
            return new ArrayList<>(get().received);
        }
    }

    static void send(String content, String contact) {
        ImFeedback feedback = get();
        feedback.core.request(() -> {
            if (feedback.core.session == null) {
                feedback.core.send(SEND_FAILED, ImCore.error(ImCore.ERR_TOKEN_EXPIRED, "Not signed in"));
            } else if (content == null || content.trim().isEmpty()) {
                feedback.core.send(SEND_FAILED, ImCore.error(ERR_EMPTY_FEEDBACK, "The feedback is empty"));
            } else {
                feedback.received.add(new String[] {feedback.core.session.optString("userID"), content, contact});
                feedback.core.send(SEND_SUCCESS, null);
            }
        });
    }
}
