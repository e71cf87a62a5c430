/*
 * Plain public-field holder for one user's uid, speaking volume and voice-activity value.
 */
package com.cysavan.mediaengine.entity;

public class MediaAudioVolumeInfo {
        /**
         * 用户的 uid
         */
        public int uid;
        /**
         * 说话音量
         */
        public int volume;
        /**
         * 是否在说话
         */
        public int vad;
}
