package com.cysavan.hisrtcengine.leialive;

public class EngineConfig {

    public int mVideoProfile;//视频 Profile
    public String mChannel;//频道名字
    public int mUid;//频道 uid
    public int mClientRole;//角色
    public boolean mEnableAdapterBitRate;//是否使用动态码率

    /**
     * Clears only the channel; profile, uid, role and bitrate settings keep their previous values.
     */
    public void reset() {
        mChannel = null;
    }

    /**
     * Package-private, so instances are created only from within this package.
     */
    EngineConfig() {
    }
}
