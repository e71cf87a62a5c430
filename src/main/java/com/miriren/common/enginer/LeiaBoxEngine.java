/*
 * Single process-wide entry point to a native SDK: it loads the JNI library, owns one instance of
 * each feature manager, and fans native messages out to registered listeners. Callers get the
 * engine through getInstance and call initialize, which starts the native layer and hands it the
 * callback field; messages arriving there are forwarded to a snapshot of the listener list. One
 * ReentrantLock guards that list across registration, dispatch and unInitialize.
 */
package com.miriren.common.enginer;

import com.miriren.common.entity.MessageCallback;
import com.miriren.common.entity.MultiVal;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class LeiaBoxEngine {

    /**
     * 消息回调接口锁
     */
    private ReentrantLock reentrantLock = new ReentrantLock();

    /**
     * 消息回调接口
     */
    private List<MessageCallback> callbackList = new ArrayList<MessageCallback>();

    /**
     * Each manager is created once with the engine and the accessors below always return that same
     * object, so state kept in a manager is shared by every caller.
     */
    private AccountManager accountManager = new AccountManager();

    private ContactManager contactManager = new ContactManager();

    private ConferenceManager conferenceManager = new ConferenceManager();

    private CallManager callManager = new CallManager();

    private GroupManager groupManager = new GroupManager();

    private SettingManager settingManager = new SettingManager();

    private UpgradeManager upgradeManager = new UpgradeManager();

    private UserStatusManager userStatusManager = new UserStatusManager();

    private ChatManager chatManager = new ChatManager();

    private RecentContactsManager recentContactsManager = new RecentContactsManager();

    private IMManager imManager = new IMManager();

    private FeedbackManager feedbackManager = new FeedbackManager();

    private LiveStreamManager liveStreamManager = new LiveStreamManager();

    private UpDownloadManager upDownloadManager = new UpDownloadManager();

    private ShortLinkManager shortLinkManager = new ShortLinkManager();

    /**
     * Holder-class idiom: the engine is built when getInstance first reads _instance, and JVM
     * class initialization guarantees that happens once even under concurrent calls.
     */
    public static class SingletonHolder {
        private static LeiaBoxEngine _instance = new LeiaBoxEngine();

        private SingletonHolder() {}
    }

    public static LeiaBoxEngine getInstance() {
        return SingletonHolder._instance;
    }

    public LiveStreamManager liveStreamManager() {
        return liveStreamManager;
    }

    public AccountManager accountManager() {
        return accountManager;
    }

    public ContactManager contactManager() {
        return contactManager;
    }

    public ConferenceManager conferenceManager() {
        return conferenceManager;
    }

    public CallManager callManager() {
        return callManager;
    }

    public GroupManager groupManager() {
        return groupManager;
    }

    public SettingManager settingManager() {
        return settingManager;
    }

    public UpgradeManager upgradeManager() {
        return upgradeManager;
    }

    public UserStatusManager userStatusManager() {
        return userStatusManager;
    }

    public ChatManager chatManager() { return chatManager; }

    public RecentContactsManager recentContactsManager() { return recentContactsManager; }

    public IMManager imManager() {
        return imManager;
    }

    public FeedbackManager feedbackManager() {
        return feedbackManager;
    }

    public UpDownloadManager upDownloadManager() {
        return upDownloadManager;
    }

    public ShortLinkManager shortLinkManager() {
        return shortLinkManager;
    }

    private LeiaBoxEngine() {
    }

    /**
     * 添加消息回调接口
     *
     * @param messageCallback 回调接口
     */
    public void addMessageCallback(MessageCallback messageCallback) {
        // The contains check keeps listeners unique by equals, so registering the same object
        // twice still gives one delivery per message.
        reentrantLock.lock();
        if(!callbackList.contains(messageCallback)) {
            this.callbackList.add(messageCallback);
        }
        reentrantLock.unlock();
    }

    /**
     * 去除消息回调接口
     *
     * @param messageCallback 回调接口
     */
    public void removeMessageCallback(MessageCallback messageCallback) {
        // Removes the first element equal to the argument; removing an unregistered listener
        // leaves the list unchanged.
        reentrantLock.lock();
        if(callbackList.contains(messageCallback)) {
            this.callbackList.remove(messageCallback);
        }
        reentrantLock.unlock();
    }

    /**
     * 初始化函数（重载用于双客户端）
     *
     * @param appKey 秘钥
     * @param isDeveloperMode 开发模式
     * @param equipmentModel 设备型号
     * @param deviceName 设备名称
     * @param appVersion 版本号
     * @param isExtraClient 客户端个数（暂时不用）
     */
    public void initialize(String appKey, boolean isDeveloperMode, String equipmentModel, String deviceName, String appVersion, Boolean isExtraClient) {
        // Guard makes repeat calls no-ops while the native side reports itself initialized, so
        // changed parameters in a second call are ignored until unInitialize. A null isExtraClient
        // throws NullPointerException when unboxed for the native call.
        if (!nativeIsInitialized()) {
            // native初始化
            nativeInitialize(appKey, isDeveloperMode, equipmentModel, deviceName, appVersion, isExtraClient);
            // The native layer receives the dispatcher below; callback is an instance field, so it
            // is already set when this runs.
            setMessageCallback(callback);
        }
    }

    /**
     * 初始化函数
     *
     * @param appKey 秘钥
     * @param isDeveloperMode 开发模式
     * @param equipmentModel 设备型号
     * @param deviceName 设备名称
     * @param appVersion 版本号
     */
    public void initialize(String appKey, boolean isDeveloperMode, String equipmentModel, String deviceName, String appVersion) {
        // Defaults isExtraClient to true.
        initialize(appKey, isDeveloperMode, equipmentModel, deviceName, appVersion, true);
    }

    /**
     * 回调函数,全局回调,所有消息会回调到这里
     */
    public MessageCallback callback =  new MessageCallback() {
        @Override
        public void onNewMessage(int messageId, MultiVal messageParam) {
            // Listeners run while the lock is held, so a listener that adds or removes callbacks
            // on another thread will block until dispatch ends; on the same thread the reentrant
            // lock lets it in and the change applies to the list, not to the copy being iterated.
            reentrantLock.lock();
            try {
                // If a listener throws, the remaining listeners miss this message and the
                // exception propagates after finally releases the lock.
                for (MessageCallback callback : new ArrayList<MessageCallback>(callbackList)) {
                    callback.onNewMessage(messageId, messageParam);
                }
            } finally {
                reentrantLock.unlock();
            }
        }
    };

    /**
     * 反初始化
     */
    public void unInitialize() {
        // Listeners are cleared first, so anything dispatched through callback from then on
        // reaches no listener; the native callback registration is not touched here.
        reentrantLock.lock();
        callbackList.clear();
        reentrantLock.unlock();
        // Checked so that calling unInitialize again, or before initialize, only clears the list.
        if (nativeIsInitialized()) {
            nativeUnInitialize();
        }
    }

    /**
     * 获取sdk 版本号
     *
     * @return 版本号
     */
    public String version() {
        // Queried from the native layer on each call; nothing is cached.
        return nativeVersion();
    }

    /**
     * 决定系统是否正确初始化
     *
     * @return 系统是否正确初始化
     */
    public boolean isInitialized() {
        // Reads the native state each time, the same check initialize and unInitialize use as
        // their guard.
        return nativeIsInitialized();
    }

    /**
     * 设置native层消息回调
     * @param callback 回调接口
     */
    public static native void setMessageCallback(MessageCallback callback);

    // 引擎初始化
    private native void nativeInitialize(String appKey, boolean isDeveloperMode, String equipmentModel, String deviceName, String appVersion, boolean isExtraClient);

    /**
     * Native counterparts of the public methods above; they are private and reached only through
     * those wrappers.
     */
    private native String nativeVersion();

    private native boolean nativeIsInitialized();

    private native void nativeUnInitialize();

    /**
     * 加载hileia_common_jni库
     */
    static {
        // Runs on class initialization, before any native method can be called; a missing library
        // throws UnsatisfiedLinkError.
        System.loadLibrary("miriren_common_jni");
    }


}
