/*
 * Runs the full-screen incoming-call screen: it plays the ring, shows the caller from the intent
 * extras through ComingCallViewModel, and lets the user answer or reject the call. Call-state
 * changes arrive on two paths: session states posted on LiveDataBus, and polling of
 * MainActivity.mSessionStateMap by checkCallState. Optional auto-answer is driven by a one-second
 * Timer whose ticks are posted to ComingCallHandler, so the countdown runs on the main thread.
 * gotoMainActivity is the single exit path, and the isNeedClose flag keeps it from running more
 * than once. Subclasses supply gotoInCall and getHintByReasonCode.
 */
package com.cysavan.presentation.ui.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ComingCallViewModel
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.bgstart.impl.BgStart
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.ScreenUtils
import com.cysavan.publiclib.utils.SoundPlayUtil
import com.cysavan.publiclib.widget.interpolator.FastOutLinearInInterpolator
import com.cysavan.publiclib.widget.interpolator.FastOutSlowInInterpolator
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_coming_call.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.jessyan.autosize.internal.CancelAdapt

open class ComingCallActivity : BaseActivity(), CancelAdapt {

    /**
     * Number of auto-answer ticks counted so far; it is compared against autoReceiveWaitTime.
     */
    private var msgCounts: Int = 0
    /**
     * Used as the Message.what value for auto-answer ticks, and checked again in
     * ComingCallHandler.handleMessage.
     */
    var messageAutoAnswerId: Int = 0
    /**
     * Length of the auto-answer countdown, counted in one-second ticks.
     */
    private val autoReceiveWaitTime = 5
    var timer: Timer? = null
    lateinit var mContact: Entity.ContactBaseInfo
    override fun getLayoutId(): Int = R.layout.activity_coming_call
    override var TAG: String = "ComingCallActivity"
    val mViewModel : ComingCallViewModel by lazy {
        ViewModelProvider(this).get(ComingCallViewModel::class.java)
    }
    /**
     * Set once by gotoMainActivity. After that, later exits are ignored and state 4 no longer
     * leads to gotoInCall.
     */
    var isNeedClose: Boolean = false
    /**
     * The larger screen dimension in pixels. The enter and exit animations slide voip_operation by
     * this distance so it starts or ends fully off screen.
     */
    private var screenHeight = 0f

    override fun initView() {

    }

    override fun requestData() {

    }

    /**
     * The view model must be observing the lifecycle before setCallingInfo is called. If there are
     * no extras, the ring still plays, but no call info is set.
     */
    override fun initData() {
        initViewModel()
        val bundle = intent.extras
        bundle?.let {
            mViewModel.setCallingInfo(bundle)
        }
        SoundPlayUtil.getInstance(applicationContext).playRing()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        registerOnClickListener()
    }

    /**
     * Back acts as a reject, but unlike the hangup button it does not check the connection state
     * first.
     */
    override fun onBackPressed() {
        stopTimer()
        stopCheckTimer()
        mViewModel.rejectCall()
        gotoMainActivity(0)
    }

    /**
     * requestWindowFeature and the window flags are applied before super.onCreate, because a
     * window feature can only be requested before content is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        initWindowAttributes()
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        BgStart.getInstance().cancelNotification()

        // Taking the larger value means a landscape reading of 1920x1080 still gives 1920, the
        // height once the screen is locked to portrait.
        val screenSize = ScreenUtils.getScreenSize(applicationContext)
        screenHeight = if (screenSize[0] > screenSize[1]) {
            screenSize[0].toFloat()
        } else {
            screenSize[1].toFloat()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundPlayUtil.getInstance(applicationContext).stopRing()
        stopTimer()
        stopCheckTimer()
    }

    /**
     * State 4 hands off to the in-call screen. State 5 closes this screen, but only when the
     * closed session is the one this view model holds.
     */
    open fun registerLifeCycleObserver() {
        LiveDataBus.get("call_session_state_changed").observe(this, object:
            Observer<Entity.SessionStateInfo>{
            override fun onChanged(sessionStateInfo: Entity.SessionStateInfo?) {
                sessionStateInfo?.let {
                    XLog.e(TAG, "sessionStateInfo.sessionState: %s", sessionStateInfo.sessionState)
                    when(sessionStateInfo.sessionState) {
                        4 -> {
                            if (!isNeedClose) {
                                gotoInCall()
                            }
                        }
                        5 -> {
                            if (mViewModel.getSessionId() == sessionStateInfo.sessionId) {
                                updateCallHint(getHintByReasonCode(sessionStateInfo.closeReason))
                                gotoMainActivity(0)
                            }
                        }
                        else -> {}
                    }
                }
            }
        })
    }

    /**
     * Both buttons read MainActivity.mSessionStateMap for the current session. A missing or false
     * entry just finishes the activity. A true entry disables both buttons so a second tap cannot
     * act again.
     */
    private fun registerOnClickListener() {
        KeyUtil.preventRepeatedClick(voip_call_hangup, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val connectState = MainActivity.mSessionStateMap[MainActivity.mSessionId]
                if (connectState != null && connectState) {
                    voip_call_hangup.isEnabled = false
                    voip_call_answer.isEnabled = false
                    stopTimer()
                    stopCheckTimer()
                    mViewModel.rejectCall()
                    gotoMainActivity(0)
                } else {
                    finish()
                }
            }
        })

        KeyUtil.preventRepeatedClick(voip_call_answer, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val connectState = MainActivity.mSessionStateMap[MainActivity.mSessionId]
                if (connectState != null && connectState) {
                    voip_call_hangup.isEnabled = false
                    voip_call_answer.isEnabled = false
                    stopTimer()
                    stopCheckTimer()
                    enterCallAnimation()
                } else {
                    finish()
                }

            }
        })

    }

    /**
     * The timer is cancelled but not set back to null, so a later checkCallState call will not
     * start polling again.
     */
    private fun stopCheckTimer() {
        checkTimer?.let {
            checkTimer!!.cancel()
        }
    }


    /**
     * timer stays non-null after cancel, so updateAutoAnswerState will not schedule a new
     * countdown afterwards.
     */
    private fun stopTimer() {
        timer?.let{
            timer!!.cancel();
        }
        ComingCallHandler(this).removeCallbacksAndMessages(null)
    }

    private var checkTimer: Timer? = null

    /**
     * Polls every 500 ms, starting at once, on the Timer thread. A false state for the current
     * session leads to gotoMainActivity. A missing entry is ignored and polling continues.
     */
    fun checkCallState(){
        if (checkTimer == null) {
            checkTimer = Timer()
            checkTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    val connectState = MainActivity.mSessionStateMap[MainActivity.mSessionId]
                    connectState?.let {
                        if (!connectState) {
                            stopCheckTimer()
                            gotoMainActivity(0)
                            XLog.e(TAG, "会话已经不存在!")
                        }
                    }
                }
            }, 0, 500)
        }
    }

    /**
     * The default of 0 makes updateCallHint leave the hint text unchanged.
     */
    open fun getHintByReasonCode(reasonCode: Int): Int {
        return 0
    }

    /**
     * Can be called from the Timer thread, the LiveDataBus observer or a click. The isNeedClose
     * check makes only the first call take effect.
     */
    fun gotoMainActivity(reasonCode: Int) {
        if (isNeedClose) {
            return
        }
        isNeedClose = true
        XLog.i(TAG, "gotoMainActivity: ")
        // The session is cleared before the screen is torn down, so the state checks made
        // afterwards find no current session.
        MainActivity.clearSession()
        val currentActivity = AppManager.getAppManager().currentActivity()
        if (currentActivity != null && !currentActivity.isDestroyed) {
            XLog.e(
                TAG,
                "ComingCallActivity isDestroyed: %s, isFinishing: %s",
                currentActivity.isDestroyed,
                currentActivity.isFinishing
            )
            // The slide-out animation runs only on a resumed ComingCallActivity. Any other top
            // activity is finished at once, together with its task.
            if (currentActivity is ComingCallActivity && currentActivity.isResume) {
                runOnUiThread {
                    exitAnimation(currentActivity, reasonCode)
                }
            } else {
                currentActivity.finishAndRemoveTask()
            }
        } else {
            XLog.e(TAG, "ComingCallActivity is not exist")
        }
        // The end-call broadcast is sent whether or not an activity was found to close.
        val intent = Intent("miriren.broadcast.receive_end_call.action")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    open fun gotoInCall() {

    }

    /**
     * onStart is called directly, right after the view model is registered as a lifecycle
     * observer.
     */
    private fun initViewModel() {
        lifecycle.addObserver(mViewModel)
        mViewModel?.onStart()
    }

    /**
     * These flags show the window over the lock screen, wake the screen and keep it on, and let
     * the layout extend past the screen bounds.
     */
    private fun initWindowAttributes() {
        val window = window
        val params = window.attributes
        params.flags = (params.flags or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.attributes = params
    }

    /**
     * The setting is read on the IO dispatcher, and the UI and timer work is done back on the UI
     * thread. The timer == null check stops a second countdown from being started.
     */
    fun updateAutoAnswerState() {
        launch {
            withContext(Dispatchers.IO) {
                val autoAnswerState = async {
                    SettingShared.isEnableAutoAnswer(applicationContext)
                }.await()
                runOnUiThread {
                    // Tick once per second until the call is answered automatically
                    if (autoAnswerState && timer == null) {
                        timer = Timer();
                        // The TimerTask runs off the main thread, so each tick is posted through a
                        // handler bound to the main looper.
                        timer!!.schedule(object : TimerTask() {
                            override fun run() {
                                val msg = Message()
                                msg.what = messageAutoAnswerId
                                ComingCallHandler(this@ComingCallActivity).sendMessage(msg);
                            }
                        }, 0, 1000L);
                        txt_auto_answer_hint?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Each tick updates the hint to show autoReceiveWaitTime - msgCounts. With a wait of 5, the
     * first tick (at 0 ms) shows 4, and the fifth tick (around 4000 ms) shows 0 and answers the
     * call.
     */
    private fun processAutoAnswer() {
        msgCounts = msgCounts + 1
        txt_auto_answer_hint?.let {
            txt_auto_answer_hint.text =
                String.format(getString(R.string.label_auto_answer_delay),
                    autoReceiveWaitTime - msgCounts)
        }
        if (msgCounts >= autoReceiveWaitTime) {
            msgCounts = 0;
            stopTimer()
            // Making the answer button unclickable stops a manual answer from following the
            // automatic one.
            voip_call_answer?.let {
                voip_call_answer.isClickable = false
            }
            mViewModel.answerCall()
        }
    }

    /**
     * Holds the activity weakly, so a queued tick does not keep a destroyed activity alive. It
     * ignores any message whose what differs from messageAutoAnswerId.
     */
    class ComingCallHandler: Handler {
        private val mActivity : WeakReference<ComingCallActivity>

        constructor(activity: ComingCallActivity) : super(Looper.getMainLooper()) {
            mActivity = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            if (mActivity.get() == null) {
                return
            }
            val activity = mActivity.get()
            activity?.let {
                if (msg.what == activity.messageAutoAnswerId) {
                    activity.processAutoAnswer()
                }
            }
        }
    }

    /**
     * A resId of 0 means "no hint" and leaves the current text unchanged.
     */
    fun updateCallHint(resId: Int) {
        XLog.i(TAG, "updateCallHint: ")
        if (resId == 0){
            return
        }
        txt_connection_hint.text = getString(resId)
    }

    /**
     * Each button is moved by half of voip_operation's width minus the button's on-screen center
     * x, while fading out. For example, with a width of 1080 and a hangup button centered at 200,
     * the button shifts by 340.
     */
    private fun enterCallAnimation() {
        val point1 = IntArray(2)
        voip_call_hangup.getLocationOnScreen(point1)
        val deltaX1 = point1[0] + voip_call_hangup.width / 2

        val point2 = IntArray(2)
        voip_call_answer.getLocationOnScreen(point2)
        val deltaX2 = point2[0] + voip_call_answer.width / 2

        val animHangup = ObjectAnimator.ofFloat(
            voip_call_hangup, "translationX",0f,
            (voip_operation.width / 2 - deltaX1).toFloat())
        val animAnswer = ObjectAnimator.ofFloat(
            voip_call_answer, "translationX",0f,
            (voip_operation.width / 2 - deltaX2).toFloat())
        val animAlphaHangup = ObjectAnimator.ofFloat(voip_call_hangup, "alpha", 1f, 0f)
        val animAlphaAnswer = ObjectAnimator.ofFloat(voip_call_answer, "alpha", 1f, 0f)

        val animatorSet = AnimatorSet()
        animatorSet.duration =  500
        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(animHangup, animAnswer, animAlphaHangup, animAlphaAnswer)
        animatorSet.start()
        // answerCall waits until the 500 ms animation has finished.
        voip_call_hangup.postDelayed(kotlinx.coroutines.Runnable {
            voip_call_hangup.clearAnimation()
            voip_call_answer.clearAnimation()
            mViewModel?.answerCall()
        }, animatorSet.duration)
    }

    /**
     * avatar_layout is animated from 0 to 0, so it does not move. Only voip_operation slides up
     * from screenHeight into place.
     */
    fun enterAnimation() {
        val objTransY1 = ObjectAnimator.ofFloat(
            avatar_layout,
            "translationY",
            0f,
            0f)
        val objTransY2 = ObjectAnimator.ofFloat(
            voip_operation,
            "translationY",
            screenHeight,
            0f)
        val animatorSet = AnimatorSet()
        animatorSet.duration =  500
        animatorSet.interpolator = FastOutSlowInInterpolator()
        animatorSet.playTogether(objTransY1, objTransY2)
        animatorSet.start()
    }

    /**
     * Moving avatar_layout up by its bottom edge's screen y takes it fully off the top of the
     * screen, while voip_operation drops off the bottom.
     */
    private fun exitAnimation(activity: ComingCallActivity, delayMills: Int) {
        val point = IntArray(2)
        avatar_layout.getLocationOnScreen(point)
        val height = point[1] + avatar_layout.height
        val objTransY1 = ObjectAnimator.ofFloat(
            avatar_layout,
            "translationY",
            0f,
        -height.toFloat())
        val objTransY2 = ObjectAnimator.ofFloat(
            voip_operation,
            "translationY",
            0f,
            screenHeight.toFloat())
        val animatorSet = AnimatorSet()
        animatorSet.duration =  500
        animatorSet.interpolator = FastOutLinearInInterpolator()
        animatorSet.playTogether(objTransY1, objTransY2)
        animatorSet.start()

        // The value passed in is forwarded to finishedDelay only after the 500 ms slide-out has
        // run.
        avatar_layout.postDelayed(Runnable {
            activity.finishedDelay(delayMills)
        }, animatorSet.duration)
    }
}
