package com.drasarex.inspection_module.utils;

import com.drasarex.inspection_module.bean.InspectRecord;
import com.drasarex.inspection_module.bean.Mark;
import com.drasarex.inspection_module.model.InspectVM;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks of a recording. Voice marks wait here, per record id, until their part of the video is cut
 * out, uploaded and handed to the server to turn into audio.
 */
public class MarkUtil {
    /**
     * Static state that lives as long as the process, keyed by record id and shared by all
     * records.
     */
    private static final Map<Long, List<Mark>> voiceMarks = new HashMap<>();

    /**
     * A picture mark at the given second of the recording; counts it on the record.
     *
     * @return null when there is no record
     */
    public static Mark singleImageMark(InspectRecord record, String localPath, String imageUrl, long seconds) {
        if (record == null) {
            return null;
        }
        // seconds counts from the start of the recording.
        Mark mark = new Mark(record.getId(), Mark.TYPE_IMAGE, seconds);
        mark.setLocalPath(localPath);
        mark.setImageUrl(imageUrl);
        countMark(record);
        return mark;
    }

    /**
     * A spoken note from startSeconds to endSeconds; it waits for generateAudioForMarks.
     *
     * @return null when there is no record
     */
    public static Mark voiceMark(InspectRecord record, long startSeconds, long endSeconds) {
        if (record == null) {
            return null;
        }
        Mark mark = new Mark(record.getId(), Mark.TYPE_VOICE, startSeconds);
        mark.setEndTime(endSeconds);
        // The mark is queued before it is counted, and queuing flags the record as having waiting
        // marks.
        queueVoiceMark(record, mark);
        countMark(record);
        return mark;
    }

    /**
     * Cuts the part of the record's video that each waiting voice mark covers, uploads it and asks
     * the server for its audio. The marks stop waiting once started, and wait again if cutting or uploading fails.
     */
    public static void generateAudioForMarks(InspectRecord record, InspectVM viewModel) {
        // Returns without work unless the record is flagged.
        if (record == null || !record.getHasUndoMarks()) {
            return;
        }
        // The whole list is taken out, so a mark already being cut is never cut again by a later
        // call.
        List<Mark> marks = voiceMarks.remove(record.getId());
        // Cleared before the loop. Any failure queues its mark again and sets the flag back, so a
        // later call retries.
        record.setHasUndoMarks(false);
        if (marks == null) {
            return;
        }
        // Duration is stored as text, and a null value counts as 0. Non-numeric text throws
        // NumberFormatException.
        float duration = record.getDuration() == null ? 0 : Float.parseFloat(record.getDuration());
        for (Mark mark : marks) {
            FFmpegUtil.clipVideo(record.getLocalVideoFilePath(), mark.getStartTime(), mark.getEndTime(), duration,
                    new FFmpegUtil.OnVideoClipListener() {
                        @Override
                        public void onClipSuccess(File videoFile) {
                            UploadUtil.upload(videoFile.getAbsolutePath(), null, new UploadUtil.OnUploadsListener() {
                                @Override
                                public void onUploadSuccess(String url, String objectKey) {
                                    // After a successful upload the mark is never queued again;
                                    // the view model takes it from here.
                                    viewModel.transferMarkMp4(url, mark);
                                }

                                @Override
                                public void onUploadError(String msg) {
                                    queueVoiceMark(record, mark);
                                }
                            });
                        }

                        @Override
                        public void onClipFail() {
                            queueVoiceMark(record, mark);
                        }
                    });
        }
    }

    /**
     * Creates the list on the first mark for a record id.
     */
    private static void queueVoiceMark(InspectRecord record, Mark mark) {
        List<Mark> marks = voiceMarks.get(record.getId());
        if (marks == null) {
            marks = new ArrayList<>();
            voiceMarks.put(record.getId(), marks);
        }
        marks.add(mark);
        record.setHasUndoMarks(true);
    }

    private static void countMark(InspectRecord record) {
        // A null count counts as zero, so the first mark sets it to 1.
        record.setLabels(record.getLabels() == null ? 1 : record.getLabels() + 1);
    }
}
