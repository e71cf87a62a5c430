/*
 * Base screen for a call. A two-page pager holds the video page and the member detail page, and
 * the subclass supplies both fragments along with the parts that differ: channel user loading, the
 * floating window, returning to the main screen and the reason hints. initView builds the pager
 * and stops any floating window. initData binds the view model and sets up the media engine.
 * initListener registers the receivers and the forever bus observers. requestData then answers,
 * starts or joins the call according to the call type. Session and channel-user events from the
 * bus are routed to whichever fragments are currently added. Static fields carry call-wide state
 * that other code reads, and onCreate and onDestroy reset part of it.
 */
package com.cysavan.presentation.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.app.PendingIntent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.miriren.common.entity.proto.EntityOuterClass;
import com.miriren.common.entity.proto.Enums;
import com.miriren.common.manager.CallSession;
import com.miriren.common.utils.XLog;
import com.cysavan.mediaengine.MediaEngineHolder;
import com.cysavan.mediaengine.MediaViewHolder;
import com.cysavan.mediaengine.api.IMediaEngine;
import com.cysavan.mediaengine.engines.ScreenCaptureEngine;
import com.cysavan.mediaengine.entity.MediaAudioVolumeInfo;
import com.cysavan.mediaengine.entity.MediaConfig;
import com.cysavan.mediaengine.entity.NetworkQuality;
import com.cysavan.miriren.R;
import com.cysavan.presentation.receiver.USBBroadcastReceiver;
import com.cysavan.presentation.service.FloatVideoWindowService;
import com.cysavan.presentation.ui.base.BaseActivity;
import com.cysavan.presentation.ui.fragment.CallingDetailForCommonFragment;
import com.cysavan.presentation.ui.fragment.CallingVideoForCommonFragment;
import com.cysavan.presentation.ui.viewmodel.InCallViewModel;
import com.cysavan.publiclib.livedatabus.LiveDataBus;
import com.cysavan.publiclib.storage.SettingShared;
import com.cysavan.publiclib.toast.ToastUtils;
import com.cysavan.publiclib.utils.LeiaBoxUtils;
import com.cysavan.publiclib.utils.NetworkUtils;
import com.cysavan.publiclib.widget.viewpager.ControlSlidingViewPager;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * 通话界面的基类：左右两页（视频页、成员详情页），负责会话状态、频道成员、媒体开关、屏幕共享与来电打断。
 * 单人/多人通话与会议各自补上差异的部分。
 */
public abstract class CallingForActivity extends BaseActivity implements CancelAdapt {

    /**
     * 当前协作模式：0 无，1 冻结，2 白板，3 标注，4 缆车(SLAM)，5 屏幕共享
     */
    public static int mControlMode = 0;
    /**
     * Static and written by the camera result observer and by setCameraOpen. switchCamera reads it
     * to choose between closing and opening.
     */
    public static boolean isCameraOpen = false;
    /**
     * Set from screen-share results and cleared in onCreate and onDestroy. While it is true,
     * isCanFocus returns false.
     */
    public static boolean isScreenSharing = false;
    /**
     * 本次通话出现过的所有用户
     */
    public static ArrayList<String> mTotalUserList = new ArrayList<>();
    /**
     * Combined with the share flag in isCanFocus, and starts true.
     */
    private static boolean sCanFocus = true;
    /**
     * Starts true, so a delayed finish closes at once. Setting it false makes finishedDelay keep
     * polling until it becomes true again.
     */
    private static boolean sKickOutHandled = true;

    protected static final int REQ_PERMISSION_OVERLAY = 0x20;
    /**
     * Request code for the USB permission broadcast built in scanAttachedDevice.
     */
    private static final int REQ_PERMISSION_USB = 0x10;
    private static final String ACTION_USB_PERMISSION = "ACTION_USB_PERMISSION";

    public InCallViewModel mViewModel;
    /**
     * Resolution setting loaded in initView. It is passed to channel entry and to the share engine
     * switch.
     */
    public int mQualityLevel = 0;

    protected final CallingDetailForCommonFragment callingDetailFragment;
    protected CallingVideoForCommonFragment callingVideoFragment;
    /**
     * Tracks the selected pager page and starts on the video page. The page listener in
     * initListener updates it.
     */
    protected Fragment curFragment;
    protected FragmentPagerAdapter pagerAdapter;
    /**
     * stopScreenSharing stops this service when it is set, then clears the field.
     */
    protected Intent screenSharingService;

    public USBBroadcastReceiver mUsbBroadcastReceiver;
    public BroadcastReceiver mScreenSharingStatusReceiver;
    private BroadcastReceiver mPhoneStateReceiver;

    private boolean micOpen = true;
    private boolean speakerOpen = true;
    private boolean frontCamera = true;
    private boolean cameraEnable = true;
    private boolean micEnable = true;
    private boolean speakerEnable = true;
    /**
     * Result of the last USB scan: true once any video-class device has been found, whether or not
     * it has permission yet.
     */
    private boolean isCanOpenUsbCamera = false;
    /**
     * Guards closeSession so that repeated end events close the call only once. onCreate resets
     * it.
     */
    private boolean isClosing = false;
    /**
     * Set when this screen enters the media channel, so closeSession only leaves a channel that
     * was entered.
     */
    private boolean isChannelEntered = false;

    /**
     * Main-looper handler for delayed finishes. onDestroy clears its queue, so no finish runs
     * after teardown.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Observer<EntityOuterClass.Entity.SessionStateInfo> mSessionStateObserver = info -> {
        if (info != null) processSessionState(info);
    };
    private final Observer<EntityOuterClass.Entity.ChannelUserStateInfo> mUserJoinedObserver = info -> {
        if (info != null) processJoinChannelUser(info);
    };
    private final Observer<EntityOuterClass.Entity.ChannelUserStateInfo> mUserStateObserver = info -> {
        if (info != null) processUpdateChannelUser(info);
    };
    private final Observer<EntityOuterClass.Entity.ChannelUserStateInfo> mUserQuitObserver = info -> {
        if (info != null) processQuitChannelUser(info);
    };
    /**
     * Any result re-enables the button, even an empty or failed one. Only retCode 0 changes the
     * recorded state.
     */
    private final Observer<Bundle> mCameraStateObserver = bundle -> {
        cameraEnable = true;
        if (bundle != null && bundle.getInt("retCode") == 0) {
            isCameraOpen = bundle.getBoolean("isOpen");
            refreshMediaButtons();
        }
    };
    /**
     * Works like the camera observer, and also saves the new mic state to settings.
     */
    private final Observer<Bundle> mMicStateObserver = bundle -> {
        micEnable = true;
        if (bundle != null && bundle.getInt("retCode") == 0) {
            micOpen = bundle.getBoolean("isOpen");
            SettingShared.setEnableMic(LeiaBoxUtils.getContext(), micOpen);
            refreshMediaButtons();
        }
    };
    /**
     * Works like the mic observer, saving the speaker state to settings on success.
     */
    private final Observer<Bundle> mSpeakerStateObserver = bundle -> {
        speakerEnable = true;
        if (bundle != null && bundle.getInt("retCode") == 0) {
            speakerOpen = bundle.getBoolean("isOpen");
            SettingShared.setEnableSpeaker(LeiaBoxUtils.getContext(), speakerOpen);
            refreshMediaButtons();
        }
    };
    /**
     * Starting a share forces mode 5. Stopping clears the mode only if it is still 5, so a mode
     * set in the meantime survives, for example 2 for the whiteboard.
     */
    private final Observer<Bundle> mScreenShareStateObserver = bundle -> {
        if (bundle != null && bundle.getInt("retCode") == 0) {
            isScreenSharing = bundle.getBoolean("isOpen");
            if (isScreenSharing) {
                mControlMode = 5;
            } else if (mControlMode == 5) {
                mControlMode = 0;
            }
            if (callingVideoFragment.isAdded()) {
                callingVideoFragment.refreshScreenSharingState(isScreenSharing);
            }
        }
    };

    /**
     * The subclass passes both pages. The video page is the starting page, which matches
     * setCurrentItem(0) in initViewPager.
     */
    public CallingForActivity(CallingDetailForCommonFragment detailFragment,
                              CallingVideoForCommonFragment videoFragment) {
        this.callingDetailFragment = detailFragment;
        this.callingVideoFragment = videoFragment;
        this.curFragment = videoFragment;
    }

    public static boolean isCameraOpen() {
        return isCameraOpen;
    }

    public static void setCameraOpen(boolean open) {
        isCameraOpen = open;
    }

    public static boolean isScreenSharing() {
        return isScreenSharing;
    }

    public static int getMControlMode() {
        return mControlMode;
    }

    /**
     * 只有自己的画面可对焦：屏幕共享时不行
     */
    public static boolean isCanFocus() {
        return sCanFocus && !isScreenSharing;
    }

    public static void setCanFocus(boolean canFocus) {
        sCanFocus = canFocus;
    }

    /**
     * 被踢出会议后，确认提示前不关闭界面
     */
    public static void setKickOutHandled(boolean handled) {
        sKickOutHandled = handled;
    }

    public boolean isMicOpen() {
        return micOpen;
    }

    public void setMicOpen(boolean open) {
        micOpen = open;
    }

    public boolean isSpeakerOpen() {
        return speakerOpen;
    }

    public void setSpeakerOpen(boolean open) {
        speakerOpen = open;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    /**
     * 上一次开关请求的结果回来前，对应按钮不再响应
     */
    public boolean isCameraEnable() {
        return cameraEnable;
    }

    public void setCameraEnable(boolean enable) {
        cameraEnable = enable;
    }

    public boolean isMicEnable() {
        return micEnable;
    }

    public void setMicEnable(boolean enable) {
        micEnable = enable;
    }

    public boolean isSpeakerEnable() {
        return speakerEnable;
    }

    public void setSpeakerEnable(boolean enable) {
        speakerEnable = enable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_calling_for;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on and lets the call show over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        mViewModel = new ViewModelProvider(this).get(InCallViewModel.class);
        // The static fields outlive any single screen. So the previous call's control mode, share
        // flag and user list are cleared here before super.onCreate, together with the closing
        // guard.
        mControlMode = 0;
        isScreenSharing = false;
        isClosing = false;
        mTotalUserList.clear();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mQualityLevel = SettingShared.getCallResolution(LeiaBoxUtils.getContext());
        initViewPager();
        initFloatWindow();
    }

    @Override
    public void initData() {
        initViewModel();
    }

    public void initViewModel() {
        // The view model follows this screen's lifecycle as an observer. Intent extras, when
        // present, are handed over before the call type is read.
        getLifecycle().addObserver(mViewModel);
        mViewModel.onStart();
        if (getIntent().getExtras() != null) {
            mViewModel.initMakingView(getIntent().getExtras());
        }
        // Call type 1 starts an outgoing call in requestData, and its engine is set up from local
        // settings. Every other type uses the session's config.
        if (mViewModel.getCallType() == 1) {
            mViewModel.initMediaEngineWithLocalConfig(LeiaBoxUtils.getContext());
        } else {
            mViewModel.initMediaEngineWithSessionConfig(LeiaBoxUtils.getContext());
        }
    }

    @Override
    public void initListener() {
        registerBroadcastReceiver();
        registerPhoneStateReceiver();
        registerForeverObserver();
        ((ControlSlidingViewPager) findViewById(R.id.view_pager)).addOnPageChangeListener(
                new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // Positions 0 and 1 map to the video page and the detail page, matching
                        // the list order in initViewPager.
                        curFragment = pagerAdapter.getItem(position);
                    }
                });
    }

    /**
     * call_type 0 已接通，1 发起呼叫，2 加入进行中的通话
     */
    @Override
    public void requestData() {
        switch (mViewModel.getCallType()) {
            case 0:
                enterMediaChannel();
                enterInCallStatus();
                break;
            case 1:
                mViewModel.startCall(mViewModel.getSource(), mViewModel.getSourceId());
                break;
            case 2:
                // With an empty room id, no join request is sent.
                if (!mViewModel.getRoomId().isEmpty()) {
                    mViewModel.joinCall(mViewModel.getSource(), mViewModel.getSourceId(),
                            mViewModel.getRoomId(), mViewModel.getRoomKey());
                }
                break;
            default:
                break;
        }
    }

    protected void initViewPager() {
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(callingVideoFragment);
        fragments.add(callingDetailFragment);
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        ControlSlidingViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * 回到通话界面时收起悬浮窗
     */
    protected void initFloatWindow() {
        // Runs from initView and from each onResume, so coming back to this screen removes the
        // floating window.
        if (FloatVideoWindowService.Companion.isStarted()) {
            stopService(new Intent(this, FloatVideoWindowService.class));
        }
    }

    public void setViewPagerCurrentItem(int item) {
        ((ControlSlidingViewPager) findViewById(R.id.view_pager)).setCurrentItem(item);
    }

    public abstract void loadChannelUserState();

    public abstract void displayFloatWindows();

    public abstract void gotoMainActivity(int delayMills);

    public abstract int getHintByReasonCode(int reasonCode);

    /**
     * 会话状态：2、3 等待接听，4 接通，5 结束
     */
    public void processSessionState(EntityOuterClass.Entity.SessionStateInfo sessionStateInfo) {
        switch (sessionStateInfo.getSessionState()) {
            case 2:
            case 3:
                updateCallHint(R.string.voip_call_waiting);
                if (callingVideoFragment.isAdded()) {
                    callingVideoFragment.initCallingMenuBtnState();
                }
                break;
            case 4:
                enterMediaChannel();
                enterInCallStatus();
                if (callingVideoFragment.isAdded()) {
                    callingVideoFragment.initTalkingMenuBtnState();
                }
                break;
            case 5:
                // An end event whose session id differs from this call's session is ignored.
                if (mViewModel.getSessionId().equals(sessionStateInfo.getSessionId())) {
                    closeSession(sessionStateInfo.getCloseReason());
                }
                break;
            default:
                break;
        }
    }

    public void processJoinChannelUser(EntityOuterClass.Entity.ChannelUserStateInfo info) {
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.joinChannelUser(info, true);
        }
        if (callingDetailFragment.isAdded()) {
            callingDetailFragment.joinChannelUser(info);
        }
        // Each user is recorded once and is not removed on quit, so the list keeps everyone seen
        // during the call until the next onCreate clears it.
        if (!mTotalUserList.contains(info.getUserID())) {
            mTotalUserList.add(info.getUserID());
        }
    }

    public void processUpdateChannelUser(EntityOuterClass.Entity.ChannelUserStateInfo info) {
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.updateChannelUser(info);
        }
        if (callingDetailFragment.isAdded()) {
            callingDetailFragment.updateChannelUser(info);
        }
        if (!mTotalUserList.contains(info.getUserID())) {
            mTotalUserList.add(info.getUserID());
        }
    }

    /**
     * Quitting users are only passed to the pages; the total user list is left as it is.
     */
    public void processQuitChannelUser(EntityOuterClass.Entity.ChannelUserStateInfo info) {
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.quitChannelUser(info);
        }
        if (callingDetailFragment.isAdded()) {
            callingDetailFragment.quitChannelUser(info);
        }
    }

    public void updateTalkingMemberCountInChannel(String members) {
        if (callingDetailFragment.isAdded()) {
            callingDetailFragment.updateTalkingMemberCountInChannel(members);
        }
    }

    public void updateCallHint(int resId) {
        // The video page's view is null before it is created or after it is destroyed, and in that
        // case the hint is skipped.
        View view = callingVideoFragment.getView();
        if (view != null) {
            TextView hint = view.findViewById(R.id.txt_connection_hint);
            hint.setVisibility(View.VISIBLE);
            hint.setText(resId);
        }
    }

    /**
     * 通话结束：提示原因，离开已进入的频道，稍后回到主界面
     */
    public void closeSession(int reason) {
        // Later end events return here. The flag is cleared only in onCreate.
        if (isClosing) {
            return;
        }
        isClosing = true;
        XLog.i(getTAG(), "closeSession reason: %d", reason);
        updateCallHint(getHintByReasonCode(reason));
        // The share is stopped before the channel is left. The subclass then gets a 1000 ms delay
        // for returning to the main screen while the reason hint is shown.
        if (isScreenSharing) {
            stopScreenSharing();
        }
        if (isChannelEntered) {
            mViewModel.leaveChannel();
        }
        gotoMainActivity(1000);
    }

    /**
     * 延迟关闭；被踢出会议时等用户确认提示后再关
     */
    public void finishedDelay(int delayMills) {
        // Polls every 500 ms until the kick-out flag is set. For example, with a 1000 ms delay and
        // confirmation at 1.7 s, the checks at 1.0 s and 1.5 s fail and the check at 2.0 s
        // finishes the screen.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sKickOutHandled) {
                    finish();
                } else {
                    mHandler.postDelayed(this, 500);
                }
            }
        }, delayMills);
    }

    public void enterMediaChannel() {
        XLog.i(getTAG(), "enterMediaChannel");
        // Capture settings are applied before entering the channel. The entered flag is set before
        // the join result arrives, so a close during a pending join still leaves the channel.
        setMediaConfig();
        isChannelEntered = true;
        mViewModel.enterChannel(this, mQualityLevel, false, new IMediaEngine.ChannelStatusListener() {
            @Override
            public void onJoinChannelSuccess() {
                // Channel callbacks are posted with runOnUiThread because they touch fragments and
                // views.
                runOnUiThread(new JoinChannelSuccessTask(CallingForActivity.this));
            }

            @Override
            public void onUserJoined(String userId) {
                XLog.i(getTAG(), "onUserJoined %s", userId);
            }

            @Override
            public void onUserOffline(String userId) {
                runOnUiThread(new UserOfflineTask(userId));
            }

            @Override
            public void onNetworkQuality(NetworkQuality networkQuality) {
                runOnUiThread(new NetworkQualityTask(CallingForActivity.this, networkQuality));
            }
        }, new IMediaEngine.ChannelVolumeListener() {
            @Override
            public void onAudioVolumeIndication(List<MediaAudioVolumeInfo> volumeInfos, int totalVolume) {
                runOnUiThread(() -> {
                    if (callingDetailFragment.isAdded()) {
                        callingDetailFragment.onAudioVolumeIndication(volumeInfos);
                    }
                });
            }
        });
    }

    /**
     * 进入频道前按设置给引擎配好采集参数（分辨率 0/1/2 为 360p/720p/1080p）
     */
    private void setMediaConfig() {
        Context context = LeiaBoxUtils.getContext();
        int resolution = SettingShared.getCallResolution(context);
        MediaConfig mediaConfig = new MediaConfig();
        mediaConfig.setEnableBeauty(SettingShared.isEnableRetouch(context));
        mediaConfig.setHwEncode(SettingShared.isEnableHardwareEncode(context));
        mediaConfig.setHwDecode(SettingShared.isEnableHardwareDecode(context));
        mediaConfig.setFps(SettingShared.getCallFps(context));
        // Width and height come from the same setting: 2 gives 1920x1080, 1 gives 1280x720 and any
        // other value gives 640x360.
        mediaConfig.setWidth(resolution == 2 ? 1920 : resolution == 1 ? 1280 : 640);
        mediaConfig.setHeight(resolution == 2 ? 1080 : resolution == 1 ? 720 : 360);
        mediaConfig.setMaxBitRate(SettingShared.getCallMaxBps(context));
        mediaConfig.setMinBitRate(SettingShared.getCallMinBps(context));
        mediaConfig.setReportInterval(5000);
        // If there is no engine yet, the config is built but not applied.
        if (MediaEngineHolder.getInstance().getMediaEngine() != null) {
            MediaEngineHolder.getInstance().getMediaEngine().setMediaConfig(mediaConfig);
        }
    }

    /**
     * 接通：去掉等待提示，开始计时
     */
    public void enterInCallStatus() {
        View view = callingVideoFragment.getView();
        if (view != null) {
            view.findViewById(R.id.txt_connection_hint).setVisibility(View.GONE);
        }
        // The timer starts only if the video page is attached. The hint is hidden whenever the
        // page has a view.
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.startTimeCount();
        }
    }

    /**
     * 把本端记录的媒体状态同步给对端
     */
    public void initMediaConfig() {
        mViewModel.syncMediaStates(this, micOpen, speakerOpen, isCameraOpen);
    }

    public void enableMediaView() {
        if (MediaViewHolder.getInstance().getMediaView() != null) {
            MediaViewHolder.getInstance().getMediaView().resumeAllView();
        }
    }

    /**
     * 进入频道时，频道里已有的协作模式（白板、标注等）交给视频页恢复
     */
    public void enterCooperationMode() {
        CallSession session = LeiaBoxUtils.getCallManager().getSessionById(mViewModel.getSessionId());
        // Nothing is restored when the session is gone or the video page is not attached.
        if (session != null && callingVideoFragment.isAdded()) {
            EntityOuterClass.Entity.ChannelCooperationInfo info = session.getChannelCooperationInfo();
            if (info != null) {
                callingVideoFragment.processCooperationInfo(info);
            }
        }
    }

    public boolean isNetworkConnected() {
        return NetworkUtils.isConnected(this);
    }

    /**
     * 质量 4 及以上（差、很差、断开）时提示
     */
    public void showLocalNetworkQuality(NetworkQuality quality) {
        View view = callingVideoFragment.getView();
        if (view == null) {
            return;
        }
        TextView hint = view.findViewById(R.id.txt_connection_hint);
        // A value of 4 or more in either direction shows the hint. For example, an uplink of 2
        // with a downlink of 5 shows it.
        if (quality.getUpLinkQuality() >= 4 || quality.getDownLinkQuality() >= 4) {
            hint.setVisibility(View.VISIBLE);
            hint.setText(R.string.label_network_quality_poor);
        } else if (hint.getText().toString().equals(getString(R.string.label_network_quality_poor))) {
            hint.setVisibility(View.GONE);
        }
    }

    public void registerForeverObserver() {
        // Forever observers ignore this screen's lifecycle. They must be removed in onDestroy
        // using these same instances, which is why the observers are kept as fields.
        LiveDataBus.Companion.get("call_session_state_changed").observeForever(mSessionStateObserver);
        LiveDataBus.Companion.get("call_user_joined").observeForever(mUserJoinedObserver);
        LiveDataBus.Companion.get("call_user_state_changed").observeForever(mUserStateObserver);
        LiveDataBus.Companion.get("call_user_quited").observeForever(mUserQuitObserver);
        LiveDataBus.Companion.get("camera_state").observeForever(mCameraStateObserver);
        LiveDataBus.Companion.get("mic_state").observeForever(mMicStateObserver);
        LiveDataBus.Companion.get("speaker_state").observeForever(mSpeakerStateObserver);
        LiveDataBus.Companion.get("screenshare_state").observeForever(mScreenShareStateObserver);
    }

    public void unregisterForeverObserver() {
        LiveDataBus.Companion.get("call_session_state_changed").removeObserver(mSessionStateObserver);
        LiveDataBus.Companion.get("call_user_joined").removeObserver(mUserJoinedObserver);
        LiveDataBus.Companion.get("call_user_state_changed").removeObserver(mUserStateObserver);
        LiveDataBus.Companion.get("call_user_quited").removeObserver(mUserQuitObserver);
        LiveDataBus.Companion.get("camera_state").removeObserver(mCameraStateObserver);
        LiveDataBus.Companion.get("mic_state").removeObserver(mMicStateObserver);
        LiveDataBus.Companion.get("speaker_state").removeObserver(mSpeakerStateObserver);
        LiveDataBus.Companion.get("screenshare_state").removeObserver(mScreenShareStateObserver);
    }

    private void refreshMediaButtons() {
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.refreshMediaBtnState();
        }
    }

    public void registerBroadcastReceiver() {
        mUsbBroadcastReceiver = new USBBroadcastReceiver();
        mUsbBroadcastReceiver.registerUsbReceiver(this);
        // Only the no-argument callback is overridden, so attach and detach both lead to a rescan,
        // and only when USB cameras are enabled in settings.
        mUsbBroadcastReceiver.setUsbListener(new USBBroadcastReceiver.OnUsbListener() {
            @Override
            public void onStateChanged() {
                if (SettingShared.isEnableUSBCamera(LeiaBoxUtils.getContext())) {
                    scanAttachedDevice();
                }
            }
        });
        mScreenSharingStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                XLog.i(getTAG(), "screen sharing: %s", action);
                // Cancel and error both end an active share and show a failure toast. The start
                // and stop actions are registered, but here they are only logged.
                if (ScreenCaptureEngine.SCREENSHARING_CALCEL.equals(action)
                        || ScreenCaptureEngine.SCREENSHARING_ERROR.equals(action)) {
                    if (isScreenSharing) {
                        stopScreenSharing();
                    }
                    ToastUtils.show(R.string.label_screensharing_operation_failed);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ScreenCaptureEngine.START_SCREENSHARING);
        filter.addAction(ScreenCaptureEngine.STOP_SCREENSHARING);
        filter.addAction(ScreenCaptureEngine.SCREENSHARING_CALCEL);
        filter.addAction(ScreenCaptureEngine.SCREENSHARING_ERROR);
        // From Android 13 the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mScreenSharingStatusReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mScreenSharingStatusReceiver, filter);
        }
    }

    /**
     * 系统来电时暂停频道，挂断后恢复
     */
    public void registerPhoneStateReceiver() {
        mPhoneStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
                    return;
                }
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Idle resumes the channel, while off-hook or ringing pauses it. A missing or
                // unknown state does nothing.
                if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                    mViewModel.resumeChannel();
                } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)
                        || TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                    mViewModel.pauseChannel();
                }
            }
        };
        registerReceiver(mPhoneStateReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
    }

    private void unregisterReceivers() {
        if (mUsbBroadcastReceiver != null) {
            mUsbBroadcastReceiver.unregisterUsbReceiver(this);
            // Each field is set to null after unregistering, so a second call skips it.
            mUsbBroadcastReceiver = null;
        }
        if (mScreenSharingStatusReceiver != null) {
            unregisterReceiver(mScreenSharingStatusReceiver);
            mScreenSharingStatusReceiver = null;
        }
        if (mPhoneStateReceiver != null) {
            unregisterReceiver(mPhoneStateReceiver);
            mPhoneStateReceiver = null;
        }
    }

    /**
     * 找到 UVC 摄像头即可用；没有权限的先申请
     */
    public void scanAttachedDevice() {
        UsbManager usbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return;
        }
        // The flag is reset before each scan, so it turns false once no video device remains
        // attached. The loop stops at the first video device without permission, after asking for
        // permission on the UI thread. Devices that already have permission let the scan continue.
        isCanOpenUsbCamera = false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (!isUVC(device)) {
                continue;
            }
            isCanOpenUsbCamera = true;
            if (!usbManager.hasPermission(device)) {
                PendingIntent permissionIntent = PendingIntent.getBroadcast(this, REQ_PERMISSION_USB,
                        new Intent(ACTION_USB_PERMISSION).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE);
                runOnUiThread(() -> usbManager.requestPermission(device, permissionIntent));
                break;
            }
        }
        XLog.i(getTAG(), "scanAttachedDevice usb camera: %b", isCanOpenUsbCamera);
    }

    public boolean isCanOpenUsbCamera() {
        return isCanOpenUsbCamera;
    }

    private boolean isUVC(UsbDevice device) {
        // A device counts as a video device if its own class or any of its interface classes is
        // video, because a device can report class video only on an interface.
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
            return true;
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
        }
        return false;
    }

    /**
     * 摄像头开关
     */
    public void switchCamera(int qualityLevel) {
        // The static open flag decides the direction. The flag itself changes only when the camera
        // result arrives on the bus.
        if (isCameraOpen) {
            mViewModel.closeCamera(this);
        } else {
            mViewModel.openCamera(this, qualityLevel, true);
        }
    }

    public void reverseCamera() {
        if (callingVideoFragment.isAdded()) {
            callingVideoFragment.reverseCamera();
        }
    }

    public void stopScreenSharing() {
        // Switches the share engine off at the current quality, then stops the share service if
        // one was recorded.
        mViewModel.switchScreenSharingEngine(mQualityLevel, false);
        if (screenSharingService != null) {
            stopService(screenSharingService);
            screenSharingService = null;
        }
    }

    public void endOfCall() {
        XLog.i(getTAG(), "endOfCall");
        mViewModel.endCall();
    }

    /**
     * 隐藏状态栏和导航栏，弹窗关闭后调用
     */
    public void hideBottomUIMenu() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();
        initFloatWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving this screen during a share hands over to the floating window. A screen that is
        // finishing does not.
        if (!isFinishing() && isScreenSharing) {
            displayFloatWindows();
        }
    }

    /**
     * 返回键不结束通话，退到后台
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
        ToastUtils.show(R.string.label_backstage_call);
    }

    @Override
    protected void onDestroy() {
        // Pending delayed finishes are dropped first. Then the bus observers and receivers are
        // removed, and the control mode and share flag are reset for the next call screen.
        mHandler.removeCallbacksAndMessages(null);
        unregisterForeverObserver();
        unregisterReceivers();
        mControlMode = 0;
        isScreenSharing = false;
        super.onDestroy();
    }
}
