/*
 * Lets the user pick the call resolution from three radio buttons and stores the choice as index
 * 0, 1 or 2 through SettingShared. initData reads the stored index and checks the matching button.
 * The check-change listener writes a new index each time the selection changes. The back button
 * goes through NavigatorBack, and the screen is locked to portrait.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup

import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.NavigatorBack
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.DrawableUtil
import com.cysavan.publiclib.widget.MediumBoldTextView

class SettingResolutionActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_setting_resolution

    override var TAG = "SettingResolutionActivity"

    override fun initData() {
        var radioButton360p = findViewById<RadioButton>(R.id.setting_resolution_rb360p)
        // Scales every option's drawable to 28 by 28 using DrawableUtil.
        DrawableUtil.setRadioButtonDrawableSize(radioButton360p, 28f, 28f, 2)
        var radioButton720p = findViewById<RadioButton>(R.id.setting_resolution_rb720p)
        DrawableUtil.setRadioButtonDrawableSize(radioButton720p, 28f, 28f, 2)
        var radioButton1080p = findViewById<RadioButton>(R.id.setting_resolution_rb1080p)
        DrawableUtil.setRadioButtonDrawableSize(radioButton1080p, 28f, 28f, 2)

        // The stored index maps to a button: 0 to 360p, 1 to 720p and 2 to 1080p. Any other value,
        // such as 5, falls back to checking 720p.
        when (SettingShared.getCallResolution(this)) {
            0 -> {
                findViewById<RadioGroup>(R.id.setting_resolution_rg).check(R.id.setting_resolution_rb360p)
            }
            1 -> {
                findViewById<RadioGroup>(R.id.setting_resolution_rg).check(R.id.setting_resolution_rb720p)
            }
            2 -> {
                findViewById<RadioGroup>(R.id.setting_resolution_rg).check(R.id.setting_resolution_rb1080p)
            }
            else -> {
                findViewById<RadioGroup>(R.id.setting_resolution_rg).check(R.id.setting_resolution_rb720p)
            }
        }
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener {
            // Back goes through NavigatorBack rather than a plain finish.
            NavigatorBack.navigateBackFromSettingResolution(this)
        }

        // Uses the reverse of the mapping in initData; a checked id other than these three writes
        // nothing.
        findViewById<RadioGroup>(R.id.setting_resolution_rg).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.setting_resolution_rb360p -> {
                    SettingShared.setCallResolution(this, 0)
                }
                R.id.setting_resolution_rb720p -> {
                    SettingShared.setCallResolution(this, 1)
                }
                R.id.setting_resolution_rb1080p -> {
                    SettingShared.setCallResolution(this, 2)
                }
            }
        }
    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = getString(com.cysavan.imui.R.string.setting)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixes the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

}
