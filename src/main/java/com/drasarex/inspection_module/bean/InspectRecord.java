/*
 * Plain data class for one recording. The all-argument constructor copies each of its 26 values
 * into the field of the same name, and a getter and setter pair exposes every stored field with no
 * check or conversion. Some facts are held twice, such as the start and end as both a Long and a
 * String, and nothing here keeps the two copies in step. The no-argument constructor leaves the
 * boxed fields null and the primitive ones 0 or false.
 */
package com.drasarex.inspection_module.bean;

/**
 * One inspection recording, stored in table INSPECT_RECORD by InspectRecordDao and sent to the
 * server as JSON.
 * uploadStatus: 1 not uploaded, 2 uploading, 3 upload failed, 4 uploaded.
 */
public class InspectRecord {
    /**
     * Boxed, so it can be null, for example on a record built with the no-argument constructor;
     * unboxing a null id throws NullPointerException.
     */
    private Long id;
    private String comment;
    private String createBy;
    private String createDate;
    /**
     * updateBy and updateDate, updatedBy and updatedTime, and createBy and createDate are separate
     * fields; setting one pair leaves the others as they were.
     */
    private String updateBy;
    private String updateDate;
    private String name;
    private Long topicId;
    /**
     * Boxed like topicId, so null is possible and differs from 0.
     */
    private Integer labels;
    private String traceLocus;
    private String ownerCompnay;
    /**
     * An int, so a record from the no-argument constructor starts at 0, outside the codes 1 to 4
     * listed above.
     */
    private int uploadStatus;
    private int recordStatus;
    /**
     * The Long and the String start time are independent, so callers that change one must set the
     * other themselves; the same holds for the end time below.
     */
    private Long startTimeLong;
    private String startTime;
    private Long endTimeLong;
    private String endTime;
    private String duration;
    private int revision;
    private String updatedBy;
    private String updatedTime;
    /**
     * localVideoFilePath and videoUrl are independent strings; nothing in this class derives one
     * from the other.
     */
    private String localVideoFilePath;
    private String videoUrl;
    private boolean hasUndoMarks;
    private boolean isEndTimeUpdate;
    /**
     * Stores any int; this class gives no meaning to its values.
     */
    private int shareStatus;
    /** Upload progress in percent, shown by the list; not stored. */
    public transient int updateProgress;

    /**
     * Leaves every boxed field null and every primitive 0 or false, updateProgress included.
     */
    public InspectRecord() {
    }

    /**
     * The argument order follows the field order above. Two neighbouring Strings or Longs swapped
     * by a caller still compile without error, so keep the order exact.
     */
    public InspectRecord(Long id, String comment, String createBy, String createDate, String updateBy, String updateDate, String name, Long topicId, Integer labels, String traceLocus, String ownerCompnay, int uploadStatus, int recordStatus, Long startTimeLong, String startTime, Long endTimeLong, String endTime, String duration, int revision, String updatedBy, String updatedTime, String localVideoFilePath, String videoUrl, boolean hasUndoMarks, boolean isEndTimeUpdate, int shareStatus) {
        this.id = id;
        this.comment = comment;
        this.createBy = createBy;
        this.createDate = createDate;
        this.updateBy = updateBy;
        this.updateDate = updateDate;
        this.name = name;
        this.topicId = topicId;
        this.labels = labels;
        this.traceLocus = traceLocus;
        this.ownerCompnay = ownerCompnay;
        this.uploadStatus = uploadStatus;
        this.recordStatus = recordStatus;
        this.startTimeLong = startTimeLong;
        this.startTime = startTime;
        this.endTimeLong = endTimeLong;
        this.endTime = endTime;
        this.duration = duration;
        this.revision = revision;
        this.updatedBy = updatedBy;
        this.updatedTime = updatedTime;
        this.localVideoFilePath = localVideoFilePath;
        this.videoUrl = videoUrl;
        this.hasUndoMarks = hasUndoMarks;
        this.isEndTimeUpdate = isEndTimeUpdate;
        this.shareStatus = shareStatus;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreateBy() {
        return this.createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getCreateDate() {
        return this.createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateBy() {
        return this.updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    public String getUpdateDate() {
        return this.updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getTopicId() {
        return this.topicId;
    }

    public void setTopicId(Long topicId) {
        this.topicId = topicId;
    }

    public Integer getLabels() {
        return this.labels;
    }

    public void setLabels(Integer labels) {
        this.labels = labels;
    }

    public String getTraceLocus() {
        return this.traceLocus;
    }

    public void setTraceLocus(String traceLocus) {
        this.traceLocus = traceLocus;
    }

    public String getOwnerCompnay() {
        return this.ownerCompnay;
    }

    public void setOwnerCompnay(String ownerCompnay) {
        this.ownerCompnay = ownerCompnay;
    }

    public int getUploadStatus() {
        return this.uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        // Stores any int; nothing limits it to the codes listed above.
        this.uploadStatus = uploadStatus;
    }

    public int getRecordStatus() {
        return this.recordStatus;
    }

    public void setRecordStatus(int recordStatus) {
        this.recordStatus = recordStatus;
    }

    public Long getStartTimeLong() {
        return this.startTimeLong;
    }

    public void setStartTimeLong(Long startTimeLong) {
        this.startTimeLong = startTimeLong;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public Long getEndTimeLong() {
        return this.endTimeLong;
    }

    public void setEndTimeLong(Long endTimeLong) {
        this.endTimeLong = endTimeLong;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getRevision() {
        return this.revision;
    }

    /**
     * Replaced as given; nothing here increments it.
     */
    public void setRevision(int revision) {
        this.revision = revision;
    }

    public String getUpdatedBy() {
        return this.updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedTime() {
        return this.updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public String getLocalVideoFilePath() {
        return this.localVideoFilePath;
    }

    public void setLocalVideoFilePath(String localVideoFilePath) {
        this.localVideoFilePath = localVideoFilePath;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * These boolean accessors use the get prefix, as in getHasUndoMarks and getIsEndTimeUpdate,
     * rather than is.
     */
    public boolean getHasUndoMarks() {
        return this.hasUndoMarks;
    }

    public void setHasUndoMarks(boolean hasUndoMarks) {
        this.hasUndoMarks = hasUndoMarks;
    }

    public boolean getIsEndTimeUpdate() {
        return this.isEndTimeUpdate;
    }

    public void setIsEndTimeUpdate(boolean isEndTimeUpdate) {
        this.isEndTimeUpdate = isEndTimeUpdate;
    }

    public int getShareStatus() {
        return this.shareStatus;
    }

    public void setShareStatus(int shareStatus) {
        this.shareStatus = shareStatus;
    }
}
