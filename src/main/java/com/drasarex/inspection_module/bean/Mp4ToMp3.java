package com.drasarex.inspection_module.bean;

/**
 * Request to turn the part of an uploaded video that a voice mark covers into audio.
 */
public class Mp4ToMp3 {
    private String mediaUrl;
    private Mark mark;

    /**
     * Both fields form the JSON body of mark/transferMp4.
     */
    public Mp4ToMp3(String mediaUrl, Mark mark) {
        this.mediaUrl = mediaUrl;
        this.mark = mark;
    }
}
