/*
 * Builds a workbench screen: a three-column grid of six downloadable tool entries, plus fixed
 * shortcuts for live push, AR records, the file manager, the conference list and inspection. Grid
 * actions go from the adapter's listener to the view model scoped to this fragment. The view model
 * is also the download manager's update listener and posts DownloadInfo to liveData, which
 * update() turns into adapter refreshes or toasts. The grid and adapter are created in
 * onViewCreated, so the code that uses mDownloadAdapter must run after it. An animated badge plays
 * once, restarts on each resume and is released when the view is destroyed.
 */
package com.cysavan.presentation.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.miriren.common.enginer.LeiaBoxEngine
import com.cysavan.miriren.R
import com.cysavan.imui.R as ImuiR
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.activity.ARListActivity
import com.cysavan.presentation.ui.activity.LivePushActivity
import com.cysavan.presentation.ui.adapter.WorkbenchAdapter
import com.cysavan.presentation.ui.base.BaseLazyFragment
import com.cysavan.presentation.ui.viewmodel.FragmentWorkbenchViewModel
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.download.DownloadInfo
import com.cysavan.publiclib.download.DownloadManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.KeyUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.NetworkUtils
import com.cysavan.publiclib.utils.OnMultiClickListener
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult
import com.linecorp.apng.ApngDrawable
import kotlinx.android.synthetic.main.fragment_workbench.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 工作台
 */
class WorkbenchFragment : BaseLazyFragment() {

    override var TAG = "WorkbenchFragment"
    /**
     * Lazy, so the view model is only created on first use; ViewModelProvider(this) scopes it to
     * this fragment, not to the activity.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this)[FragmentWorkbenchViewModel::class.java]
    }

    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Lateinit and assigned only in onViewCreated; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mDownloadAdapter: WorkbenchAdapter
    /**
     * Holds the six tool entries that initData adds, in display order. With spanCount 3 they fill
     * two rows.
     */
    private val mData = ArrayList<DownloadInfo>()
    override val layoutId get() = R.layout.fragment_workbench
    private val spanCount = 3

    companion object {
        fun newInstance() = WorkbenchFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers back-press handling when the fragment is created, before any view exists.
        setOnHandleBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter and clearing the download listener here stops progress callbacks
        // from reaching a grid whose view is gone. initListener sets the listener again when a
        // view is next set up.
        workbench_rv.adapter = null
        DownloadManager.getInstance().setUpdateListener(null)
        // The badge is stopped before it is recycled. The isRecycled check keeps recycle from
        // running twice on the same drawable.
        conferenceApngDrawable?.let {
            if (it.isRunning) it.stop()
            if (!it.isRecycled) it.recycle()
        }
    }

    /**
     * Set in initData and null if decoding the asset fails; every use goes through a safe call.
     */
    private var conferenceApngDrawable: ApngDrawable? = null

    override fun onResume() {
        super.onResume()
        // Because loopCount is 1, the badge would stay on its last frame; stopping, seeking to 0
        // and starting replays it once on every resume.
        conferenceApngDrawable?.let {
            if (it.isRunning) it.stop()
            it.seekTo(0)
            it.start()
        }
    }

    override fun initView() {
        initRecycleView()

        inspection.visibility = View.VISIBLE

        livePusher.visibility = View.VISIBLE
    }

    private fun initRecycleView() {
        mDownloadAdapter.setList(mData)
        // The cast holds for the default DefaultItemAnimator. Turning off change animations stops
        // the cross-fade that each updateProgress refresh would otherwise show on a grid cell.
        val itemAnimator = workbench_rv.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
    }

    /**
     * The Range lint check is suppressed for the whole method.
     */
    @SuppressLint("Range")
    override fun initData() {
        // Observing the lifecycle lets the view model react to lifecycle events; onStart is also
        // called directly once here.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()

        // Each entry takes a download URL, a label string and a grid icon. Order decides grid
        // position: the first three fill row one and the rest fill row two.
        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/1ca447a600580cdcb575ab9348536f38/CM10086_android_V4.8.0_20180708_A0001.apk",
                getString(R.string.workspace_control),
                R.drawable.icon_live
            )
        )
        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/f063d3c2c4a32a8143fc4f36be39cfd9/jtyh.patch",
                getString(R.string.map_positioning),
                R.drawable.icon_dw
            )
        )
        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/482fd8d425d25f3c3fbdb83156a85af1/IMG_20160508_184212.jpg",
                getString(R.string.coordination_fight),
                R.drawable.icon_folder
            )
        )
        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/c0ab1e924a99738a268c137f60f3a6db/IMG_20160525_115133.jpg",
                getString(R.string.face_recognition),
                R.drawable.icon_rl
            )
        )

        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/5fe13f1385a0112fb75fceed364088e7/IMG_20180818_132629.jpg",
                getString(R.string.cloud_disk_record),
                R.drawable.icon_yp
            )
        )

        mData.add(
            DownloadInfo(
                "http://files.example/v2/teamfile/da43a96fde668d4c3fd6f89b8da7e20c/5b726910e7bce766b218d0ee.jpg",
                getString(R.string.cooperative_operation), R.drawable.icon_yc
            )
        )
        // The decode reads an APNG from the assets folder and may return null. The apply block
        // then runs only on a decoded drawable.
        conferenceApngDrawable = ApngDrawable.decode(
            resources.assets,
            "anim/news.png"
        )?.apply {
            loopCount = 1
            // Scales the frames to the screen density so the badge keeps its intended size.
            setTargetDensity(resources.displayMetrics)
        }
        new_icon_conference.setImageDrawable(conferenceApngDrawable)
    }

    override fun initListener() {
        // Routes download manager progress into the view model, which republishes it through
        // liveData observed below.
        DownloadManager.getInstance().setUpdateListener(mViewModel)
        livePusher.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // The network check comes first, so the live-stream flag and camera permission are
                // never checked while offline.
                if (!NetworkUtils.isConnected(requireContext().applicationContext)) {
                    ToastUtils.show(resources.getString(R.string.label_net_error))
                } else {
                    livePusher.isClickable = false
                    val enableLiveStream = LeiaBoxUtils.getAccountManager().userInfo.enableLiveStream
                    if (!enableLiveStream) {
                        ToastUtils.show(R.string.label_livestream_not_opened)
                    } else {
                        // requestPermissionsForResult suspends until the user answers, so it runs
                        // in a main-thread coroutine. The activity starts only after the call
                        // returns.
                        CoroutineScope(Dispatchers.Main).launch {
                            try {
                                requireActivity().requestPermissionsForResult(
                                    *PermissionUtil.getCameraPermission()
                                )
                                val intent =
                                    Intent(requireActivity(), LivePushActivity::class.java)
                                // FLAG_ACTIVITY_NEW_TASK is added to this launch but not to the AR
                                // list launch below.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                requireActivity().startActivity(intent)
                            } catch (e: InlineRequestPermissionException) {
                                // On refusal the user gets a dialog; its second button dismisses
                                // it and calls skipAppIfo to leave for the app's settings.
                                val dialog = CommonDialog(
                                    requireActivity(),
                                    getString(R.string.permission_dialog_title),
                                    getString(R.string.permission_setting_guide),
                                    getString(R.string.enter_setting),
                                    getString(ImuiR.string.cancel)
                                )
                                dialog.setConfirmSecondListener {
                                    dialog.dismiss()
                                    PermissionUtil.skipAppIfo(requireActivity())
                                }
                                dialog.show()
                            }
                        }
                    }
                    livePusher.isClickable = true
                }
            }

        })
        ar_record.setOnClickListener {
            // The AR list opens only after the same camera permission request returns.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    // A refusal throws InlineRequestPermissionException; it is caught below and
                    // the AR list is not opened.
                    requireActivity().requestPermissionsForResult(
                        *PermissionUtil.getCameraPermission()
                    )
                    val intent =
                        Intent(requireActivity(), ARListActivity::class.java)
                    requireActivity().startActivity(intent)
                } catch (e: InlineRequestPermissionException) {
                }
            }
        }

        /**
         * 文件管理器
         */
        KeyUtil.preventRepeatedClick(fileManager) {
            // preventRepeatedClick wraps the handler, so fast repeat taps on the same shortcut are
            // filtered out before they navigate.
            Navigator.navigateCallToFileReceive(requireActivity())
        }
        /**
         * 会议管理
         */
        KeyUtil.preventRepeatedClick(conferenceManger) {
            Navigator.navigationConferenceList(requireActivity())
        }

        /**
         * 巡检
         */
        KeyUtil.preventRepeatedClick(inspection) {
            // The on/off flag comes from LeiaBoxUtils' account manager, while the token and user
            // ID passed on come from the engine's account manager.
            val enableInspection =
                LeiaBoxUtils.getAccountManager().userInfo.enableInspection
            if (!enableInspection) {
                ToastUtils.show(R.string.label_inspection_not_opened)
            } else {
                val userInfo = LeiaBoxEngine.getInstance().accountManager().userInfo
                Navigator.navigationInspection(
                    requireActivity(), userInfo.token,
                    userInfo.userID
                )
            }
        }
        // All three grid actions are passed to the view model unchanged. Progress comes back only
        // through liveData, never straight from these calls.
        mDownloadAdapter.setListener(object : WorkbenchAdapter.DownloadListener {
            override fun download(url: String) {
                mViewModel.startDownload(url)
            }

            override fun pauseDownload(url: String) {
                mViewModel.pauseDownload(url)
            }

            override fun cancelDownload(info: DownloadInfo) {
                mViewModel.cancelDownload(info)
            }
        })
        // Observed with the fragment as owner, so emissions arrive only while the fragment is at
        // least started. Null values are dropped.
        mViewModel.liveData.observe(this, Observer {
            it?.let {
                update(it)
            }
        })
    }

    /**
     * Picks the handling by the status string. "cancel" both refreshes the cell and shows a toast.
     * "error" and "pause" only show a toast and leave the cell's progress unchanged. "download"
     * and "over" refresh the cell silently. Any other status is ignored.
     */
    private fun update(info: DownloadInfo) {
        when (info.downloadStatus) {
            "cancel" -> {
                mDownloadAdapter.updateProgress(info)
                ToastUtils.show(getString(R.string.download_cancelled))
            }
            "error" -> {
                ToastUtils.show(getString(R.string.download_error))
            }
            "pause" -> {
                ToastUtils.show(getString(R.string.download_paused))
            }
            "download" -> {
                mDownloadAdapter.updateProgress(info)
            }
            "over" -> {
                mDownloadAdapter.updateProgress(info)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The grid manager and adapter are built here, when the view exists, which satisfies the
        // lateinit rule for mDownloadAdapter. setHasFixedSize(true) tells RecyclerView that item
        // changes never resize the list, so it can skip full relayouts on progress updates.
        gridLayoutManager = GridLayoutManager(context, spanCount)
        workbench_rv.layoutManager = gridLayoutManager
        mDownloadAdapter = WorkbenchAdapter()
        workbench_rv.adapter = mDownloadAdapter
        workbench_rv.setHasFixedSize(true)

    }


}
