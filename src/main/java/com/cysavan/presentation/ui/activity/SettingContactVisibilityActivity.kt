/*
 * Lets the user choose who can see their contact info from three radio options, with the
 * department option checked by default. Tapping the department option opens a multi-select
 * department screen through Navigator. Its reply comes back in onActivityResult, which stores the
 * org ids and names and shows the names joined into one label. The toolbar's Done button sends the
 * stored type, ids and names back to the caller as a RESULT_OK intent and closes the screen. The
 * screen is locked to portrait, and AutoSize density is reapplied whenever the configuration
 * returns to portrait.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.utils.DrawableUtil
import com.cysavan.publiclib.widget.MediumBoldTextView

import me.jessyan.autosize.AutoSize

class SettingContactVisibilityActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_setting_contact_visibility

    override var TAG = "SettingContactVisibilityActivity"

    /**
     * Sent back to the caller under the "type" extra when Done is tapped.
     */
    private var mVisibilityType = 0
    /**
     * Null until a department selection returns through onActivityResult, and put into the result
     * intent as it is, null included.
     */
    private var mVisibilityOrgIds: ArrayList<Int>? = null
    private var mVisibilityOrgNames: ArrayList<String>? = null

    /**
     * Built lazily so ViewModelProvider is first queried in initData; the instance is scoped to
     * this activity and survives configuration changes.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    override fun initData() {
        // Registers the ViewModel for lifecycle callbacks, then calls its onStart directly once as
        // part of setup.
        lifecycle.addObserver(mViewModel)

        mViewModel.onStart()

        var radioButtonOnlySelf = findViewById<RadioButton>(R.id.setting_visibility_only_self)
        // Each option's drawable is scaled to 28 by 28 through DrawableUtil so the three buttons
        // match.
        DrawableUtil.setRadioButtonDrawableSize(radioButtonOnlySelf, 28f, 28f, 0)
        var radioButtonCompany = findViewById<RadioButton>(R.id.setting_visibility_company)
        DrawableUtil.setRadioButtonDrawableSize(radioButtonCompany, 28f, 28f, 0)
        var radioButtonPartDepartment =
            findViewById<RadioButton>(R.id.setting_visibility_part_department)
        DrawableUtil.setRadioButtonDrawableSize(radioButtonPartDepartment, 28f, 28f, 0)

        val rg = findViewById<RadioGroup>(R.id.setting_visibility_rg)
        // Checks the department option up front, so the screen opens with it selected even before
        // any department has been picked.
        rg!!.check(R.id.setting_visibility_part_department)
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )

        // Done collects the current state into a result intent; the caller reads the "type",
        // "orgIds" and "orgNames" keys.
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).setOnClickListener {
            val intent = Intent()
            intent.putExtra("type", mVisibilityType)
            intent.putIntegerArrayListExtra("orgIds", mVisibilityOrgIds)
            intent.putStringArrayListExtra("orgNames", mVisibilityOrgNames)
            setResult(RESULT_OK, intent)
            finish()
        }

        findViewById<RadioButton>(R.id.setting_visibility_only_self).setOnClickListener {

        }

        findViewById<RadioButton>(R.id.setting_visibility_company).setOnClickListener {

        }

        findViewById<RadioButton>(R.id.setting_visibility_part_department).setOnClickListener {
            // The chosen departments come back through onActivityResult below.
            Navigator.navigateToMultiSelectDepartment(this)
        }
    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = getString(com.cysavan.imui.R.string.setting)

        // The toolbar end view acts as the Done button, so it gets its label here and is made
        // visible.
        findViewById<TextView>(R.id.tvToolbarEnd).let {
            it.text = getString(R.string.Done)
            it.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Density is reconverted only on the way back to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Automatically translates between dp and px based on screen size
            AutoSize.autoConvertDensityOfGlobal(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or empty reply carries no intent and leaves the previous selection and label
        // unchanged.
        data ?: return
        // The extras are read inside a try block, so a malformed intent is logged instead of
        // crashing the screen.
        try {
            mVisibilityOrgIds = data.getIntegerArrayListExtra("orgIds")
            mVisibilityOrgNames = data.getStringArrayListExtra("orgNames")
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }
        // The names are joined with "、", so ["Sales", "Ops"] becomes "Sales、Ops". An empty list
        // gives an empty buffer and hides the label. Null names leave the label as it was.
        mVisibilityOrgNames?.also {
            val buffer = StringBuffer()
            val size = it.size
            for (i in 0 until size) {
                buffer.append(mVisibilityOrgNames!![i])
                // The separator is left off after the last name.
                if (i != mVisibilityOrgNames!!.lastIndex) {
                    buffer.append("、")
                }
            }
            if (buffer.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_selected_department).text = buffer
                findViewById<TextView>(R.id.tv_selected_department).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_selected_department).visibility = View.GONE
            }
        }
    }
}
