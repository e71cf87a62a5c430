/*
 * Guides the user to system settings for autostart, floating windows and notifications, with one
 * card for each. Each card hands off to a SystemUtils method that opens the related system page.
 * initView runs the RomUtils checks in order and fills the description texts from the first check
 * that matches. Only the second check's branch shows the floating-window card. The screen is
 * locked to portrait.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.utils.SystemUtils
import com.cysavan.publiclib.permission.rom.RomUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

class SystemHintActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_system_hint

    override var TAG = "SystemHintActivity"

    override fun initData() {

    }

    override fun requestData() {
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )

        // Each card opens a system settings page; which page opens is decided inside SystemUtils.
        findViewById<CardView>(R.id.cv_autostart).setOnClickListener {
            SystemUtils.startToAutoStartSetting(this)
        }

        findViewById<CardView>(R.id.cv_floatwindow).setOnClickListener {
            SystemUtils.jumpToPermissionsEditorActivity(this)
        }

        findViewById<CardView>(R.id.cv_notification).setOnClickListener {
            SystemUtils.skipNotificationSetting(this)
        }
    }

    override fun initView() {
        // RomUtils checks run in order, and the first match picks the text set.
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = getString(R.string.label_hint)

        if (RomUtils.checkIsHuaweiRom()) {
            // The same view is looked up here as a FrameLayout and in initListener as a CardView;
            // CardView extends FrameLayout, so both lookups fit.
            findViewById<FrameLayout>(R.id.cv_floatwindow).visibility = View.GONE
            findViewById<TextView>(R.id.autostart_content).setText(R.string.label_huawei_autostart_description)
            findViewById<TextView>(R.id.notification_content).setText(R.string.label_huawei_notification_description)
        } else if (RomUtils.checkIsMiuiRom()) {
            // This is the only branch that shows the floating-window card and sets its
            // description.
            findViewById<FrameLayout>(R.id.cv_floatwindow).visibility = View.VISIBLE
            findViewById<TextView>(R.id.autostart_content).setText(R.string.label_xiaomi_autostart_description)
            findViewById<TextView>(R.id.notification_content).setText(R.string.label_xiaomi_notification_description)
            findViewById<TextView>(R.id.floatwindow_content).setText(R.string.label_xiaomi_float_description)
        } else if (RomUtils.checkIsOppoRom()) {
            findViewById<FrameLayout>(R.id.cv_floatwindow).visibility = View.GONE
            findViewById<TextView>(R.id.autostart_content).setText(R.string.label_oppo_autostart_description)
            findViewById<TextView>(R.id.notification_content).setText(R.string.label_oppo_notification_description)
        } else {
            // Any ROM that matches none of the checks gets the general texts, with the
            // floating-window card hidden.
            findViewById<FrameLayout>(R.id.cv_floatwindow).visibility = View.GONE
            findViewById<TextView>(R.id.autostart_content).setText(R.string.label_common_autostart_description)
            findViewById<TextView>(R.id.notification_content).setText(R.string.label_common_notification_description)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
