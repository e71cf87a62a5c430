package com.cysavan.presentation.ui.activity

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.entity.proto.Sync
import com.cysavan.miriren.R
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.InCallViewModel
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.media.GraffitiLayout
import com.cysavan.presentation.ui.widget.media.PointerLayout
import me.jessyan.autosize.internal.CancelAdapt
import kotlinx.coroutines.launch

class CallingActivity : BaseActivity(), CancelAdapt {

    private lateinit var mViewModel: InCallViewModel

    private lateinit var mAddChannelUserStateDataObserver: AddChannelUserStateDataObserver
    private lateinit var mUpdateChannelObserver: UpdateChannelUserStateDataObserver
    private lateinit var mDeleteChannelObserver: DeleteChannelUserStateDataObserver
    private lateinit var mCtrlLiveDataObserver: CtrlLiveDataObserver
    private lateinit var mSessionStateObserver: SessionStateDataObserver
    private lateinit var mChannelMsgLiveDataObserver: ChannelMsgLiveDataObserver
    private lateinit var mSyncMarkLiveDataObserver: SyncMarkLiveDataObserver
    private lateinit var mSlamMarkLiveDataObserver: SlamMarkLiveDataObserver
    private lateinit var mDrawLiveDataObserver: DrawLiveDataObserver
    private lateinit var mDrawArrayLiveDataObserver: DrawArrayLiveDataObserver
    private lateinit var mCameraFullScreenLiveDataObserver: CameraFullScreenLiveDataObserver
    private lateinit var mProgressLiveDataObserver: ProgressLiveDataObserver
    private lateinit var mFocusLiveDataObserver: FocusLiveDataObserver
    private lateinit var mZoomLiveDataObserver: CameraZoomLiveDataObserver
    private lateinit var mOperationResultLiveDataObserver: OperationResultLiveDataObserver
    private lateinit var mScanLiveDataObserver: ScanLiveDataObserver
    private lateinit var mSlamMarkUpdateObserver : SlamMarkUpdateObserver
    private lateinit var mCameraStatusLiveDataObserver: CameraStatusLiveDataObserver

    /**
     * Every observer is bound to this activity as lifecycle owner, so none of them receives values
     * while the activity is stopped, and all are removed when it is destroyed. initForeverObserver
     * must run first, or the lateinit fields throw on access.
     */
    private fun registerForeverObserver() {
        mViewModel.addChannelUserStateData().observe(this, mAddChannelUserStateDataObserver)
        mViewModel.updateChannelUserStateData().observe(this, mUpdateChannelObserver)
        mViewModel.deleteChannelUserStateData().observe(this, mDeleteChannelObserver)
        mViewModel.getSessionStateData().observe(this, mSessionStateObserver)
        mViewModel.getCtrlLiveData().observe(this, mCtrlLiveDataObserver)
        mViewModel.getChannelMsgLiveData().observe(this, mChannelMsgLiveDataObserver)
        mViewModel.getSyncMarkLiveData().observe(this, mSyncMarkLiveDataObserver)
        mViewModel.getSlamMarkLiveData().observe(this, mSlamMarkLiveDataObserver)
        mViewModel.getDrawArrayLiveData().observe(this, mDrawArrayLiveDataObserver)
        mViewModel.getDrawLiveData().observe(this, mDrawLiveDataObserver)
        mViewModel.getCameraFullScreenData().observe(this, mCameraFullScreenLiveDataObserver)
        mViewModel.getCameraStatusData().observe(this, mCameraStatusLiveDataObserver)
        mViewModel.getProgressLiveData().observe(this, mProgressLiveDataObserver)
        mViewModel.getFocusLiveData().observe(this, mFocusLiveDataObserver)
        mViewModel.getZoomLiveData().observe(this, mZoomLiveDataObserver)
        mViewModel.getOperationResultData().observe(this, mOperationResultLiveDataObserver)
        mViewModel.getScanLiveData().observe(this, mScanLiveDataObserver)
        mViewModel.getSlamRemoveMarkLiveData().observe(this, mSlamMarkUpdateObserver)
    }

    /**
     * Creates one instance of each observer and keeps it in a field, so the same object is handed
     * to registerForeverObserver.
     */
    private fun initForeverObserver() {
        mAddChannelUserStateDataObserver = AddChannelUserStateDataObserver()
        mUpdateChannelObserver = UpdateChannelUserStateDataObserver()
        mDeleteChannelObserver = DeleteChannelUserStateDataObserver()
        mCtrlLiveDataObserver = CtrlLiveDataObserver()
        mSessionStateObserver = SessionStateDataObserver()
        mChannelMsgLiveDataObserver = ChannelMsgLiveDataObserver()
        mSyncMarkLiveDataObserver = SyncMarkLiveDataObserver()
        mSlamMarkLiveDataObserver = SlamMarkLiveDataObserver()
        mDrawArrayLiveDataObserver = DrawArrayLiveDataObserver()
        mDrawLiveDataObserver = DrawLiveDataObserver()
        mCameraFullScreenLiveDataObserver = CameraFullScreenLiveDataObserver()
        mCameraStatusLiveDataObserver = CameraStatusLiveDataObserver()
        mProgressLiveDataObserver = ProgressLiveDataObserver()
        mFocusLiveDataObserver = FocusLiveDataObserver()
        mZoomLiveDataObserver = CameraZoomLiveDataObserver()
        mOperationResultLiveDataObserver = OperationResultLiveDataObserver()
        mScanLiveDataObserver = ScanLiveDataObserver()
        mSlamMarkUpdateObserver = SlamMarkUpdateObserver()
    }


    private fun toggleFullScreen(fullscreen: Boolean) {
        // Computed once, before either branch, so the float controls and the posted camera status
        // always agree; fullscreen always yields false here.
        val showReverseCamera: Boolean = !fullscreen && checkReverseCameraCondition()
        updateInviteButtonState()

        if (fullscreen) {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_minimize)
            hideFloatCtrlView(showReverseCamera)
        } else {
            findViewById<HiAlphaImageButton>(R.id.btn_fullscreen).setBackgroundResource(R.drawable.icon_maximize)
            showFloatCtrlView(showReverseCamera)
        }

        // Posting the same value that was handed to the float controls keeps every observer of the
        // camera status in step with this toggle.
        mViewModel.getCameraStatusData().postValue(showReverseCamera)
    }

    // The reverse camera is offered only while the camera is open and the control mode is neither 2 nor 3
    private fun checkReverseCameraCondition(): Boolean {
        // The null checks are redundant with the != comparisons, since null != 2 is already true;
        // a null mode therefore counts as allowed.
        return isCameraOpen && (mControlMode == null || mControlMode != 2) &&
                (mControlMode == null || mControlMode != 3)
    }

    private inner class SessionStateDataObserver :
        Observer<EntityOuterClass.Entity.SessionStateInfo> {
        override fun onChanged(sessionStateInfo: EntityOuterClass.Entity.SessionStateInfo?) {
            // Session state 5 of the current session ends the call once
            if (sessionStateInfo != null && sessionStateInfo.sessionState == 5 &&
                mViewModel.sessionId == sessionStateInfo.sessionId && !isClosing
            ) {
                // Set before any teardown step so that a repeated state-5 notification, or any
                // other path checking the flag, cannot run the hangup sequence a second time.
                isClosing = true
                showHangupTip(R.string.voip_call_terminated)
                mViewModel.leaveChannel()
                deleteFile()
                // The leave, file deletion and hangup tip run first; the navigation is passed 1000
                // so the tip has time on screen before the main screen replaces this one.
                gotoMainActivity(1000)
            }
        }
    }

    private inner class SyncMarkLiveDataObserver :
        Observer<Sync.CSync.SyncMarkNotify> {
        override fun onChanged(mark: Sync.CSync.SyncMarkNotify?) {
            // Null notifications are ignored; only a present mark adds a pointer.
            mark?.apply {
                findViewById<PointerLayout>(R.id.rl_pointer).addPoint(this)
            }
        }
    }

    private inner class DrawLiveDataObserver :
        Observer<Sync.CSync.DrawDataWebNotify> {
        override fun onChanged(drawData: Sync.CSync.DrawDataWebNotify?) {
            // Null draw data is ignored; each present notification draws a single path.
            drawData?.apply {
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onOnePath(this)
            }
        }
    }

    inner class SlamMarkUpdateObserver : Observer<Sync.CSync.DrawRevokeNotify> {
        override fun onChanged(notify: Sync.CSync.DrawRevokeNotify?) {
            // The slam mark update runs inside a coroutine and is skipped when slamMark is null; a
            // null notify is passed through unchanged.
            launch { slamMark?.updateSlamMark(notify) }
        }
    }

    private inner class DrawArrayLiveDataObserver :
        Observer<Sync.CSync.DrawDataArrayNotify> {
        override fun onChanged(drawDataArray: Sync.CSync.DrawDataArrayNotify?) {
            drawDataArray?.apply {
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onRevoke(this)
            } ?: run {
                findViewById<GraffitiLayout>(R.id.ly_graffiti).onRemoveAll()
                // The received image is cleared only in control mode 1; other modes keep it on
                // screen.
                if (mControlMode != null && mControlMode == 1) {
                    Glide.with(this@CallingActivity).clear(findViewById<ImageView>(R.id.img_receive))
                }
            }
        }
    }

    private inner class ProgressLiveDataObserver :
        Observer<String> {
        /**
         * The progress text is not used; any emitted value only shows the progress bar.
         */
        override fun onChanged(progress: String) {
            showProgressBar(true)
        }
    }
}
