package com.drasarex.inspection_module.bean;

/**
 * Upload progress of one local file, posted on the EventBus while it uploads.
 */
public class EventBusProgress {
    public String filePath;
    public int pct;

    public EventBusProgress(String filePath, int pct) {
        this.filePath = filePath;
        this.pct = pct;
    }

    /**
     * Valid only with a path and pct within 0..100 inclusive. pct 100 counts, but -1 does not.
     */
    public boolean isValid() {
        return filePath != null && pct >= 0 && pct <= 100;
    }
}
