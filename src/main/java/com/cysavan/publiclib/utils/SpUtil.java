/*
 * Records, in one MMKV key-value store, which beginner guide prompts have already been shown.
 * Callers get the shared instance from getInstance, ask getGuidePage whether a prompt's flag is
 * set, and call setGuidePage after showing it. Both methods accept the GUIDE_PAGE constants and
 * map each to a stored boolean key. This class only ever writes true, so once set, a flag stays
 * set.
 */
package com.cysavan.publiclib.utils;

import com.tencent.mmkv.MMKV;

/**
 * 新手引导信息使用
 */
public class SpUtil {
    /**
     * Each constant is both the argument callers pass and the storage key, except that the two
     * whiteboard constants share the host key.
     */
    public static final String GUIDE_PAGE_LOGIN = "GuidePageLogin";//登录
    public static final String GUIDE_PAGE_MULTI_CALL = "GuidePageMultiCall";//多人
    public static final String GUIDE_PAGE_INCALL = "GuidePageIncall";//通话中
    public static final String GUIDE_PAGE_POINTER = "GuidePagePointer";//指针
    public static final String GUIDE_PAGE_FULLSCREEN = "GuidePageFullScreen";//第一次启动，展示全屏引导提示
    public static final String GUIDE_PAGE_SPLITSCREEN = "GuidePageSplitScreen";//第一次点击全屏重影，展示退出小窗口引导
    public static final String GUIDE_PAGE_LEFT_RIGHT_SLIDE = "GuidePageLeftRightSlide";//第一次左右滑动展示换页
    public static final String GUIDE_PAGE_UP_SLIDE = "GuidePageUpSlide";//第一次上下滑动展示收缩小招
    public static final String GUIDE_PAGE_WHITE_BOARD_HOST = "GuidePageWhiteBoardHost";//主持人第一次打开白板引导
    public static final String GUIDE_PAGE_WHITE_BOARD_AUDIENCE = "GuidePageWhiteBoardAudience";//观众第一次打开白板引导

    private static final String SP_NAME = "guide_spref";

    private MMKV hmSpref;

    private static SpUtil spUtil;


    /**
     * Creates the instance lazily on the first call; the second null check inside the lock stops
     * two threads that both saw null from each building one.
     */
    public static SpUtil getInstance() {
        if (spUtil == null) {
            synchronized (SpUtil.class) {
                if (spUtil == null) {
                    spUtil = new SpUtil();
                }
            }
        }
        return spUtil;
    }

    private SpUtil() {
        // Opens the MMKV store named by SP_NAME, so every guide flag lives in that one store
        // rather than in the default one.
        hmSpref = MMKV.mmkvWithID(SP_NAME);
    }

    /**
     * 是否已经提示过 引导页信息
     */
    public boolean getGuidePage(String guidePage) {
        // A null argument throws NullPointerException from the string switch, and a string
        // matching no case falls through to the final false.
        switch (guidePage) {
            case GUIDE_PAGE_LOGIN:
                // Only this key defaults to true, so login reads as already shown even before
                // setGuidePage has stored anything.
                return hmSpref.getBoolean(GUIDE_PAGE_LOGIN, true);
            case GUIDE_PAGE_MULTI_CALL:
                return hmSpref.getBoolean(GUIDE_PAGE_MULTI_CALL, false);
            case GUIDE_PAGE_INCALL:
                return hmSpref.getBoolean(GUIDE_PAGE_INCALL, false);
            case GUIDE_PAGE_POINTER:
                return hmSpref.getBoolean(GUIDE_PAGE_POINTER, false);
            case GUIDE_PAGE_FULLSCREEN:
                return hmSpref.getBoolean(GUIDE_PAGE_FULLSCREEN, false);
            case GUIDE_PAGE_SPLITSCREEN:
                return hmSpref.getBoolean(GUIDE_PAGE_SPLITSCREEN, false);
            case GUIDE_PAGE_LEFT_RIGHT_SLIDE:
                return hmSpref.getBoolean(GUIDE_PAGE_LEFT_RIGHT_SLIDE, false);
            case GUIDE_PAGE_UP_SLIDE:
                return hmSpref.getBoolean(GUIDE_PAGE_UP_SLIDE, false);
            case GUIDE_PAGE_WHITE_BOARD_HOST:
            case GUIDE_PAGE_WHITE_BOARD_AUDIENCE:
                // Both whiteboard roles read the host key, so setting either one makes both report
                // true.
                return hmSpref.getBoolean(GUIDE_PAGE_WHITE_BOARD_HOST, false);
        }
        return false;
    }

    /**
     * 设置情况信息
     */
    public void setGuidePage(String guidePage) {
        // Each recognized constant stores true under its key; an unknown string stores nothing,
        // and null throws as in getGuidePage.
        switch (guidePage) {
            case GUIDE_PAGE_LOGIN:
                hmSpref.putBoolean(GUIDE_PAGE_LOGIN, true);
                break;
            case GUIDE_PAGE_MULTI_CALL:
                hmSpref.putBoolean(GUIDE_PAGE_MULTI_CALL, true);
                break;
            case GUIDE_PAGE_INCALL:
                hmSpref.putBoolean(GUIDE_PAGE_INCALL, true);
                break;
            case GUIDE_PAGE_POINTER:
                hmSpref.putBoolean(GUIDE_PAGE_POINTER, true);
                break;
            case GUIDE_PAGE_FULLSCREEN:
                hmSpref.putBoolean(GUIDE_PAGE_FULLSCREEN, true);
                break;
            case GUIDE_PAGE_SPLITSCREEN:
                hmSpref.putBoolean(GUIDE_PAGE_SPLITSCREEN, true);
                break;
            case GUIDE_PAGE_LEFT_RIGHT_SLIDE:
                hmSpref.putBoolean(GUIDE_PAGE_LEFT_RIGHT_SLIDE, true);
                break;
            case GUIDE_PAGE_UP_SLIDE:
                hmSpref.putBoolean(GUIDE_PAGE_UP_SLIDE, true);
                break;
            case GUIDE_PAGE_WHITE_BOARD_HOST:
            case GUIDE_PAGE_WHITE_BOARD_AUDIENCE:
                // The audience case writes the host key too, matching the shared key on the read
                // side.
                hmSpref.putBoolean(GUIDE_PAGE_WHITE_BOARD_HOST, true);
                break;
        }
    }
}
