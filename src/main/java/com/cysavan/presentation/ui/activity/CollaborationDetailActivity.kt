/*
 * Shows the details of one corporation, passed as a serialized Entity.CorpInfo in the "corpInfo"
 * intent extra. initData reads that extra into mCorpInfo and fills the views through refreshView.
 * The toolbar image button opens the corporation's address book by its corpId. The screen is
 * locked to portrait in onCreate, and AutoSize density is reapplied whenever a configuration
 * change reports portrait.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.miriren.common.entity.proto.EntityOuterClass.Entity
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.cysavan.publiclib.widget.NiceImageView

import me.jessyan.autosize.AutoSize

/**
 * 企业信息详情页面
 */
class CollaborationDetailActivity:BaseActivity(){
    override var TAG: String = "CollaborationDetailActivity"
    override fun getLayoutId(): Int {
        return R.layout.activity_collaboration_detail
    }

    override fun initData() {
        try {
            // A missing extra, or one of another type, makes the cast throw; the exception is only
            // logged here.
            mCorpInfo = intent.getSerializableExtra("corpInfo") as Entity.CorpInfo
        } catch (e: Exception) {
            XLog.e(TAG, "Intent parse error!!")
        }
        refreshView()
    }

    override fun initListener() {
        // The right-hand text action is hidden, leaving the image button set up in initView as the
        // only end action.
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(NavigationFinishClickListener(this))
        findViewById<HiAlphaTextView>(R.id.tvToolbarEnd).visibility=(View.GONE)
        findViewById<HiAlphaImageButton>(R.id.ivToolbarEnd).setOnClickListener{
            // Read at click time, so initData must have assigned mCorpInfo by then.
            val corpId = mCorpInfo.corpId
            Navigator.navigateToCollaborationAddressBook(this,corpId)
        }

    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text =getString(R.string.collaboration_info)
        findViewById<HiAlphaImageButton>(R.id.ivToolbarEnd).setBackgroundResource(R.drawable.icon_top_organization)
        findViewById<HiAlphaImageButton>(R.id.ivToolbarEnd).visibility=(View.VISIBLE)
    }

    /**
     * lateinit: any read before initData assigns it throws UninitializedPropertyAccessException.
     */
    private lateinit var mCorpInfo: Entity.CorpInfo

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            // Density is recomputed only for portrait; any other orientation keeps the current
            // density.
            AutoSize.autoConvertDensityOfGlobal(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }



    override fun refreshView() {
        findViewById<NiceImageView>(R.id.niceImageView).apply {
            // A non-empty logo is a path that the contact manager turns into an absolute URL;
            // ic_company_default is given to Glide as the fallback and is also shown when there is
            // no logo.
            if (!mCorpInfo.logo.isNullOrEmpty()){
                val manager = LeiaBoxUtils.getContactManager()
                val absoluteAvatarUrl = manager.getAbsoluteAvatarUrl(mCorpInfo.logo)
                GlideUtil.loadAvatar(
                    HiGlideApp.with(LeiaBoxUtils.getContext()),
                    this,
                    absoluteAvatarUrl,
                    R.drawable.ic_company_default
                )
            }else{
                this.setImageResource(R.drawable.ic_company_default)
            }
        }
        // province.toString() turns the expression into string concatenation of province, city,
        // district and street address with no separator; when all four are empty, the address
        // label shows "-".
        val address =mCorpInfo.province.toString()+mCorpInfo.city+mCorpInfo.district+mCorpInfo.address

        findViewById<TextView>(R.id.companyName).apply { text = mCorpInfo.name }
        if (address.isEmpty()){
            findViewById<TextView>(R.id.companyAddress).apply { text ="-" }
        }else{
            findViewById<TextView>(R.id.companyAddress).apply { text=address }
        }
        // The city label joins only province and city and has no "-" fallback, so it can end up
        // blank.
        findViewById<TextView>(R.id.companyCity).apply { text = mCorpInfo.province.toString()+mCorpInfo.city }
    }



}
