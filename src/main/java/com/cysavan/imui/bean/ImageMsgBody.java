/*
 * Body of an image message; the chat list loads thumbPath into the bubble.
 */
package com.cysavan.imui.bean;

public class ImageMsgBody extends MsgBody {
    private String thumbPath;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }
}
