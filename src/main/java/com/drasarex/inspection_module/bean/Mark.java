package com.drasarex.inspection_module.bean;

/**
 * A mark set during a recording: a picture (type 1) or a spoken note (type 2), at seconds from the
 * start of the recording.
 */
public class Mark {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VOICE = 2;

    private Long id;
    private Long inspectId;
    private int type;
    private long startTime;
    private long endTime;
    private String imageUrl;
    private String localPath;

    /**
     * endTime starts equal to startTime, a zero-length span, until setEndTime moves it. id stays
     * null, as nothing here sets it.
     */
    public Mark(Long inspectId, int type, long startTime) {
        this.inspectId = inspectId;
        this.type = type;
        this.startTime = startTime;
        this.endTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Nothing checks that endTime is at least startTime.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
