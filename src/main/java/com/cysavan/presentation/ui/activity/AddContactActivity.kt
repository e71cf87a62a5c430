/*
 * Runs the add-contact screen, which shows the user's name and their own add-user QR code and lets
 * them scan someone else's code or open search. initData starts both view models and encodes the
 * user's QR bitmap once. A scan goes out through startScan and comes back in onActivityResult,
 * where the text is decoded and handed to toSearch, which picks one search term for
 * SearchViewModel. The reply is read from the LiveDataBus key "across_corp_request_search_invite",
 * observed while the screen is resumed. The observer then opens the contact page, shows a tips
 * dialog or shows a toast.
 */
package com.cysavan.presentation.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.miriren.common.entity.proto.EntityOuterClass.Entity.ExternalContactInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.viewmodel.SearchViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.CommonTipsDialog
import com.cysavan.presentation.ui.widget.dialog.QrcodeDialog
import com.cysavan.presentation.ui.widget.editText.SearchEditText
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.widget.MediumBoldTextView
import com.journeyapps.barcodescanner.BarcodeEncoder
import me.jessyan.autosize.AutoSize
import java.util.EnumMap
import java.util.Locale

class AddContactActivity : BaseActivity() {
    override var TAG ="AddContactActivity"

    private var qrDialog: QrcodeDialog? = null
    /**
     * Encoded once in initData and reused on every QR tap; it stays null if encoding failed, and
     * the dialog then gets null.
     */
    private var myQRCodeBitmap: Bitmap? = null

    /**
     * One shared instance, so the object passed to observe is the same one that removeObserver
     * later takes off the bus.
     */
    private val mAcrossCorpRequestSearchInviteObserver by lazy {
        AcrossCorpRequestSearchInviteObserver()
    }

    private val mSearchViewModel:SearchViewModel by lazy {
        ViewModelProvider(this).get(SearchViewModel::class.java)
    }
    /**
     * ViewModelProvider(this) scopes both view models to this activity, so both survive
     * configuration changes.
     */
    private val mViewModel:ContactViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    override fun getLayoutId(): Int = R.layout.activity_add_contact

    /**
     * Each view model is added as a lifecycle observer and its onStart is also called directly,
     * before the QR bitmap is built.
     */
    override fun initData() {
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
        lifecycle.addObserver(mSearchViewModel)
        mSearchViewModel.onStart()
        val accountManager = LeiaBoxUtils.getAccountManager()
        val account = accountManager.accountInfo

        findViewById<TextView>(R.id.tv_my_account).text = account.userName

        val url = LeiaBoxUtils.getAccountManager().encodeAddUserQRcodeUrl()
        myQRCodeBitmap = encodeAsBitmap(url)

    }

    override fun initListener() {
        // Subscribes here as well as in onResume, with the same observer instance and owner both
        // times.
        registerLifeCycleObserver()
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(NavigationFinishClickListener(this))
        findViewById<ImageView>(R.id.iv_qrcode).setOnClickListener { showQrDialog(myQRCodeBitmap) }
        findViewById<ConstraintLayout>(R.id.ly_scan).setOnClickListener { startScan() }
        findViewById<SearchEditText>(R.id.et_search).setOnClickListener {
            // Opens search with an empty query, passing the search field view along.
            Navigator.navigateAddContactToSearch(this, "",findViewById(R.id.et_search))
        }
    }

    override fun initView() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(R.string.add)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    }

    override fun onResume() {
        super.onResume()
        registerLifeCycleObserver()
    }
    override fun onPause() {
        super.onPause()
        unregisterLifeCycleObserver()
    }

    /**
     * Handles only the scan started by startScan, and only when it ends with RESULT_OK and
     * non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var result: IntentResult?
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Must match setRequestCode(1) in startScan.
            if (requestCode == 1) {
                result = IntentIntegrator.parseActivityResult(resultCode, data);
                // The "parseCode" extra is a fallback source, used only when the parsed
                // IntentResult has no contents.
                val parseCode = data.getStringExtra("parseCode");

                // The IntentResult contents win over parseCode. If neither has text the result is
                // "", which the check below treats as a foreign code.
                val searchStr = if (result != null && result.contents != null) {
                    LeiaBoxUtils.getAccountManager().decodeAddUserQRcodeUrl(result.contents)
                } else if (!parseCode.isNullOrEmpty()) {
                    LeiaBoxUtils.getAccountManager().decodeAddUserQRcodeUrl(parseCode)
                } else ""


                if (searchStr.isNotEmpty() && searchStr.startsWith("Hedy://")) {
                    toSearch(searchStr)
                } else {
                    runOnUiThread {
                        CommonTipsDialog(this, "", resources.getString(R.string.tips_third_party_qrcode)).show()
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the AutoSize global density when the screen returns to portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AutoSize.autoConvertDensityOfGlobal(this)
        }
    }

    /**
     * Builds a square 200dp QR bitmap with error correction level M, UTF-8 text and a one-module
     * margin. Returns null if encoding throws WriterException (after printing the stack trace) or
     * IllegalArgumentException.
     */
    private fun encodeAsBitmap(str: String): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val hints = EnumMap<EncodeHintType, Any>(EncodeHintType::class.java)

            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
            hints[EncodeHintType.CHARACTER_SET] = "utf-8"

            hints[EncodeHintType.MARGIN] = 1
            val w = DensityUtil.dp2px(this, 200f)
            val h = DensityUtil.dp2px(this, 200f)
            val barcodeEncoder = BarcodeEncoder()
            bitmap = barcodeEncoder.encodeBitmap(str, BarcodeFormat.QR_CODE, w, h, hints)
        } catch (e: WriterException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            return null
        }
        return bitmap
    }


    /**
     * Uses the same key string as unregisterLifeCycleObserver; both must change together.
     */
    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_search_invite")
            .observe(this, mAcrossCorpRequestSearchInviteObserver)
    }

    private fun unregisterLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_search_invite")
            .removeObserver(mAcrossCorpRequestSearchInviteObserver)
    }

    /**
     * A null result, or status 1 with null data, is ignored. Status 1 with data opens the contact
     * info page, or the "already added" dialog if data.isAdded. Any other status shows the
     * self-add dialog when errorMsg starts with "21009", otherwise a toast with errorMsg.
     */
    inner class AcrossCorpRequestSearchInviteObserver : Observer<ReqResult<ExternalContactInfo>> {
        override fun onChanged(result: ReqResult<ExternalContactInfo>?) {
            when (result) {
                null -> {}
                else -> {
                    if (result.status == 1) {
                        val data = result.data
                        when (data) {
                            null -> {}
                            else -> {
                                if (data.isAdded) {
                                    showErrorDialog(false)
                                } else {
                                    Navigator.navigateToAddContactInfo(this@AddContactActivity, data)
                                }
                            }
                        }
                    } else {
                        when {
                            result.errorMsg.isNotEmpty() && result.errorMsg.startsWith(21009.toString()) -> {
                                showErrorDialog(true)
                            }
                            else -> {
                                ToastUtils.show(result.errorMsg)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The span offsets are character positions in the string resource, with an exclusive end. 6..8
     * colours the characters at indices 6 and 7, and 6..10 colours indices 6 through 9, so each
     * resource text must be at least as long as its end offset. The dialog is shown before its
     * content is set.
     */
    private fun showErrorDialog(isSelf: Boolean) {
        val dialog = CommonTipsDialog(this, "", "")
        if (isSelf) {
            val strAdd = resources.getString(R.string.tips_add_self)
            val styleOne = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_accent))
            val htmlStyle = SpannableStringBuilder(strAdd)
            htmlStyle.setSpan(styleOne, 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            dialog.showNow()
            dialog.setUpdate_content(htmlStyle)
        } else {
            val strAdd = resources.getString(R.string.tips_added)
            val styleOne = ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_accent))
            val htmlStyle = SpannableStringBuilder(strAdd)
            htmlStyle.setSpan(styleOne, 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            dialog.showNow()
            dialog.setUpdate_content(htmlStyle)
        }
    }
    /**
     * Each tap builds and shows a new dialog and keeps only the newest one in qrDialog.
     */
    private fun showQrDialog(bitmap: Bitmap?) {
        if (qrDialog != null) {
            qrDialog = null
        }
        val accountManager = LeiaBoxUtils.getAccountManager()
        qrDialog = QrcodeDialog(this, 1, accountManager.getUserInfo(), bitmap,null).apply {
            show()
        }
    }


    /**
     * Starts a QR-only scan in CustomCaptureActivity with camera 0 and orientation unlocked;
     * request code 1 routes the result back to onActivityResult.
     */
    private fun startScan() {
        XLog.i(TAG, "startScan: ")
        IntentIntegrator(this)
            .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
            .setOrientationLocked(false)
            .setRequestCode(1)
            .setCaptureActivity(CustomCaptureActivity::class.java)
            .setPrompt("")
            .setCameraId(0)
            .setQuitMode(3)
            .initiateScan();
    }

    private fun toSearch(searchData: String) {
        if (searchData.isNotEmpty()) {
            if (searchData.startsWith("Hedy://")) {
                val mobileIdx = searchData.indexOf("mobile=")
                val accountIdx = searchData.indexOf("&&email=")
                val extendIdx = searchData.indexOf("&&loginName=")
                // Skips the search unless "&&email=" and "&&loginName=" are both present, in that
                // order, after where the mobile value would start.
                if ((mobileIdx + 7) <= accountIdx && (accountIdx + 8) <= extendIdx) {
                    val mobile = searchData.substring(mobileIdx + 7, accountIdx)
                    val account = searchData.substring(accountIdx + 8, extendIdx)
                    val extend = searchData.substring(extendIdx + 12)
                    XLog.i(TAG, "loginWithQRCode mobile=$mobile, email=$account, loginName=$extend")
                    // Only the first non-empty value, in the order mobile, email, loginName, is
                    // lowercased with the default locale and searched.
                    if (mobile.isNotEmpty())
                        mSearchViewModel.searchExternalContact(mobile.toLowerCase(Locale.getDefault()))
                    else if (account.isNotEmpty())
                        mSearchViewModel.searchExternalContact(account.toLowerCase(Locale.getDefault()))
                    else if (extend.isNotEmpty())
                        mSearchViewModel.searchExternalContact(extend.toLowerCase(Locale.getDefault()))
                }
            }
        }
    }
}
