/*
 * Gives static access to the messaging engine's manager objects and to a stored application
 * Context, and generates random keys. Each manager getter first asks the engine singleton whether
 * it is initialized and throws if not, then returns that manager from the engine. The Context is
 * separate state: init stores it, and getContext fails until init has run. init does not start the
 * engine, so both setups must happen before these getters are used.
 */
package com.cysavan.publiclib.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.miriren.common.enginer.LeiaBoxEngine;
import com.miriren.common.manager.AccountManager;
import com.miriren.common.manager.CallManager;
import com.miriren.common.manager.ChatManager;
import com.miriren.common.manager.ConferenceManager;
import com.miriren.common.manager.ContactManager;
import com.miriren.common.manager.FeedbackManager;
import com.miriren.common.manager.GroupManager;
import com.miriren.common.manager.IMManager;
import com.miriren.common.manager.LiveStreamManager;
import com.miriren.common.manager.RecentContactsManager;
import com.miriren.common.manager.SettingManager;
import com.miriren.common.manager.ShortLinkManager;
import com.miriren.common.manager.UpDownloadManager;
import com.miriren.common.manager.UpgradeManager;
import com.miriren.common.manager.UserStatusManager;

import java.util.Objects;
import java.util.Random;

public final class LeiaBoxUtils {

    /**
     * Only the application Context is ever stored here, because init converts whatever it
     * receives; the lint suppression covers holding a Context in a static field.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Throwing here makes even reflective construction fail, since the class is meant to be used
     * only through its static members.
     */
    private LeiaBoxUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Return a random key.
     */
    public static String generateUniqueKey() {
        // Each character comes from these 36 symbols, the ten digits and 26 lowercase letters, so
        // a key never contains uppercase letters or punctuation.
        char[] codes = "1234567890zxcvbnmasdfghjklqwertyuiop".toCharArray();
        // A fresh Random is created on every call, and each of the 29 positions is drawn
        // independently and uniformly.
        Random random = new Random();
        int length = 29; // 序列长度固定为29
        // Every key has the longest length that callers already accept, which is 29 characters.
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < length; i++) {
            key.append(codes[random.nextInt(codes.length)]); // 变量codes表示生成序列的字符数组，变量length表示生成序列的长度
        }
        return key.toString();
    }

    /**
     * Despite its name this returns nothing; it throws NullPointerException when the engine is not
     * initialized, so every manager getter fails before it asks the engine for a manager.
     */
    private static void isInit() {
        if (!LeiaBoxEngine.getInstance().isInitialized()) {
            throw new NullPointerException("LeiaBoxEngine should be initialized in application first");
        }
    }

    public static AccountManager getAccountManager() {
        isInit();
        return LeiaBoxEngine.getInstance().accountManager();
    }

    public static CallManager getCallManager() {
        isInit();
        return LeiaBoxEngine.getInstance().callManager();
    }

    public static ChatManager getChatManager() {
        isInit();
        return LeiaBoxEngine.getInstance().chatManager();
    }

    public static ConferenceManager getConferenceManager() {
        isInit();
        return LeiaBoxEngine.getInstance().conferenceManager();
    }

    public static ContactManager getContactManager() {
        isInit();
        return LeiaBoxEngine.getInstance().contactManager();
    }

    public static Context getContext() {
        // This checks only the stored Context, not the engine state, and throws
        // NullPointerException with this message when init has not been called.
        return Objects.requireNonNull(context, "should be initialized in application");
    }

    public static FeedbackManager getFeedBackManager() {
        isInit();
        return LeiaBoxEngine.getInstance().feedbackManager();
    }

    public static GroupManager getGroupManager() {
        isInit();
        return LeiaBoxEngine.getInstance().groupManager();
    }

    public static IMManager getIMManager() {
        isInit();
        return LeiaBoxEngine.getInstance().imManager();
    }

    public static LiveStreamManager getLiveStreamManager() {
        isInit();
        return LeiaBoxEngine.getInstance().liveStreamManager();
    }

    public static RecentContactsManager getRecentManager() {
        isInit();
        return LeiaBoxEngine.getInstance().recentContactsManager();
    }

    public static SettingManager getSettingManager() {
        isInit();
        return LeiaBoxEngine.getInstance().settingManager();
    }

    public static ShortLinkManager getShortLinkManager() {
        isInit();
        return LeiaBoxEngine.getInstance().shortLinkManager();
    }

    public static UpDownloadManager getUpDownloadManager() {
        isInit();
        return LeiaBoxEngine.getInstance().upDownloadManager();
    }

    public static UpgradeManager getUpgradeManager() {
        isInit();
        return LeiaBoxEngine.getInstance().upgradeManager();
    }

    public static UserStatusManager getUserStatusManager() {
        isInit();
        return LeiaBoxEngine.getInstance().userStatusManager();
    }

    public static void init(@NonNull Context ctx) {
        // Storing the application Context means an Activity passed in is not itself kept; a later
        // call replaces the stored value.
        context = ctx.getApplicationContext();
    }

}
