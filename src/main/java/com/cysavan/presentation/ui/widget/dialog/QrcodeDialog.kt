/*
 * Shows a fixed-size dialog with the user's name, avatar and a QR code image, which can be the
 * add-contact, login or call code. onViewCreated sizes the window and then runs initView, initData
 * and initListener in that order. initView picks the starting mode, initData fills the name,
 * avatar and url scheme text, and initListener wires the copy, download and toggle actions. Each
 * process*Checked method sets which descriptions and buttons are visible and loads one
 * caller-supplied bitmap into the qrcode view through Glide. Views are looked up with requireView
 * on every use, so each of these methods needs the fragment's view to exist.
 */
package com.cysavan.presentation.ui.widget.dialog

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.miriren.common.entity.proto.EntityOuterClass
import com.miriren.common.manager.AccountManager
import com.cysavan.miriren.R
import com.cysavan.imui.widget.CircleImageView
import com.cysavan.presentation.ui.widget.HiAlphaImageButton
import com.cysavan.presentation.ui.widget.dialog.proxydialog.ProxyDialogFragment
import com.cysavan.publiclib.glidemodule.GlideUtil
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DensityUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.ImageUtils
import com.cysavan.publiclib.widget.NiceImageView

/**
 * Dialog that shows the user's QR codes. mType 1 shows only the add-contact code and hides the
 * toggle; any other value shows a login/call toggle that starts on login. Both bitmaps are
 * supplied by the caller and may be null. The defaults give the no-argument constructor the
 * fragment manager uses when it recreates this dialog; the recreated dialog closes itself.
 */
class QrcodeDialog(
    private val mContext: Context? = null,
    private val mType: Int = 0,
    private val mUserInfo: EntityOuterClass.Entity.UserInfo? = null,
    private val loginOrAddQrcodeBitmap: Bitmap? = null,
    private val callQrcodeBitmap: Bitmap? = null
) : ProxyDialogFragment() {

    /**
     * Dialog created by the fragment; it is assigned in onViewCreated and read by isShowing and by
     * the window setup.
     */
    private var mDialog: Dialog? = null
    /**
     * Used as the fragment tag when show() adds this dialog.
     */
    private val TAG = "QrcodeDialog"

    private fun initListener() {
        // Copies whatever txt_url_scheme currently holds, which initData set to the CALL url
        // scheme built from the user ID.
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_copy).setOnClickListener {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val urlScheme = requireView().findViewById<TextView>(R.id.txt_url_scheme)
            val data = ClipData.newPlainText(null, urlScheme.text)
            clipboard.setPrimaryClip(data)
            ToastUtils.show(R.string.label_copy_success)
        }

        requireView().findViewById<HiAlphaImageButton>(R.id.iv_download).setOnClickListener {
            // Renders the save_qrcode_content layout into a new bitmap; the bitmap may be null,
            // and the save result decides which toast appears.
            val bitmap: Bitmap? = ImageUtils.createBitmapFromView(
                requireView().findViewById<ConstraintLayout>(R.id.save_qrcode_content),
                false
            )
            // The file name is prefixed with the current time in milliseconds, so repeated saves
            // get distinct names.
            val result = ImageUtils.saveToSystemPictures(
                bitmap, "${System.currentTimeMillis()}_calling_card.jpg", context
            )
            if (result) {
                ToastUtils.show(R.string.label_save_file_success)
            } else {
                ToastUtils.show(R.string.label_save_file_failed)
            }
            // The bitmap is only needed for the save, so it is recycled right afterwards to
            // release its pixel memory; the checks skip recycle when there is no bitmap or it was
            // already recycled.
            if (bitmap != null && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }

        requireView().findViewById<RadioGroup>(R.id.qrcodeGroup)
            .setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.callQrcode -> {
                        processCallChecked()
                    }
                    R.id.loginQrcode -> {
                        // Switching back to login re-renders the login layout only when mType is
                        // 2; for any other value the views keep whatever the call branch last set.
                        if (mType == 2) {
                            processLoginChecked()
                        }
                    }
                }
            }
    }

    private fun initView() {
        if (mType == 1) {
            requireView().findViewById<RadioGroup>(R.id.qrcodeGroup).isVisible = false
            requireView().findViewById<View>(R.id.divider).isVisible = false
            requireView().findViewById<TextView>(R.id.login_qrcode_description).setText(R.string.scan_become_a_collaborator)
            requireView().findViewById<TextView>(R.id.login_qrcode_description).isVisible = true
            requireView().findViewById<TextView>(R.id.txt_url_scheme).isVisible = false
            requireView().findViewById<TextView>(R.id.call_qrcode_description).isVisible = false
            // Repeats the visibility settings above, also hides the copy and download buttons, and
            // loads the add-contact bitmap.
            processAddContactChecked()
        } else {
            // The toggle listener is not registered yet, because initListener runs later in
            // onViewCreated, so check() below only marks the radio button and the login layout is
            // applied directly here.
            processLoginChecked()
            requireView().findViewById<RadioGroup>(R.id.qrcodeGroup).check(R.id.loginQrcode)
        }
    }

    /**
     * Add contact
     */
    private fun processAddContactChecked() {
        requireView().findViewById<TextView>(R.id.login_qrcode_description).isVisible = true
        requireView().findViewById<TextView>(R.id.txt_url_scheme).isVisible = false
        requireView().findViewById<TextView>(R.id.call_qrcode_description).isVisible = false
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_copy).isVisible = false
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_download).isVisible = false
        // With a null bitmap nothing is loaded, and the qrcode view keeps whatever image it
        // already had.
        loginOrAddQrcodeBitmap?.let {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .load(it)
                .placeholder(R.drawable.default_img_failed)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(200, 200)
                .into(requireView().findViewById<ImageView>(R.id.qrcode))
        }
    }

    /**
     * Call 扫码
     */
    private fun processCallChecked() {
        requireView().findViewById<TextView>(R.id.login_qrcode_description).isVisible = false
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_copy).isVisible = true
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_download).isVisible = true
        requireView().findViewById<TextView>(R.id.txt_url_scheme).isVisible = true
        requireView().findViewById<TextView>(R.id.call_qrcode_description).isVisible = true
        // The same call bitmap goes into both invisible_qrcode and qrcode; each load skips the
        // disk cache and requests a 200x200 pixel size.
        HiGlideApp.with(LeiaBoxUtils.getContext()).load(callQrcodeBitmap).placeholder(R.drawable.default_img_failed)
            .diskCacheStrategy(DiskCacheStrategy.NONE).override(200, 200)
            .into(requireView().findViewById<ImageView>(R.id.invisible_qrcode))
        HiGlideApp.with(LeiaBoxUtils.getContext()).load(callQrcodeBitmap).placeholder(R.drawable.default_img_failed)
            .diskCacheStrategy(DiskCacheStrategy.NONE).override(200, 200)
            .into(requireView().findViewById<ImageView>(R.id.qrcode))
    }


    /**
     * Login 扫码
     */
    private fun processLoginChecked() {
        requireView().findViewById<TextView>(R.id.login_qrcode_description).isVisible = true
        requireView().findViewById<TextView>(R.id.txt_url_scheme).isVisible = false
        requireView().findViewById<TextView>(R.id.call_qrcode_description).isVisible = false
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_copy).isVisible = false
        requireView().findViewById<HiAlphaImageButton>(R.id.iv_download).isVisible = false
        loginOrAddQrcodeBitmap?.let {
            HiGlideApp.with(LeiaBoxUtils.getContext())
                .load(it)
                .placeholder(R.drawable.default_img_failed)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(200, 200)
                .into(requireView().findViewById<ImageView>(R.id.qrcode))
        }
    }

    /**
     * Public, but it needs the view to exist; onViewCreated calls it after initView.
     */
    fun initData() {
        // Only the user ID argument varies; when mUserInfo is null, a null ID is passed.
        requireView().findViewById<TextView>(R.id.txt_url_scheme).text =
            LeiaBoxUtils.getAccountManager()
                .generateUrlScheme(AccountManager.URL_SCHEME_ACTION.CALL, "", "", "", mUserInfo?.userID)
        // When mUserInfo is null, both name views get null text.
        requireView().findViewById<TextView>(R.id.tv_name).text = mUserInfo?.name
        requireView().findViewById<TextView>(R.id.invisible_name).text = mUserInfo?.name

        // The !! below cannot fail, because hasPhoto == true is only reached when mUserInfo is
        // non-null.
        if (mUserInfo?.hasPhoto == true) {
            val index: Int = mUserInfo!!.avatarUrl.indexOf("?")
            var headUrl = mUserInfo!!.avatarUrl
            // Strips any existing query before a fresh timestamp query is appended. For example,
            // in avatar.png?v=3 the '?' is at index 10, which leaves avatar.png. Each load then
            // uses a new URL, so Glide does not reuse an image cached under the old URL.
            if (index != -1) {
                headUrl = mUserInfo!!.avatarUrl.substring(0, index)
            }
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                requireView().findViewById<NiceImageView>(R.id.avatarView),
                headUrl + "?timestamp=" + System.currentTimeMillis(),
                R.drawable.default_portrait
            )
            // Each load calls currentTimeMillis separately, so the two URLs can differ by a
            // millisecond.
            GlideUtil.loadAvatar(
                HiGlideApp.with(LeiaBoxUtils.getContext()),
                requireView().findViewById<CircleImageView>(R.id.invisible_avatarView),
                headUrl + "?timestamp=" + System.currentTimeMillis(),
                R.drawable.default_portrait
            )
        } else {
            // This branch also runs when mUserInfo is null, and an empty seed is then used.
            requireView().findViewById<NiceImageView>(R.id.avatarView).setTextSeed(mUserInfo?.name.orEmpty())
            // The hidden avatar gets the default portrait rather than a text seed.
            requireView().findViewById<CircleImageView>(R.id.invisible_avatarView).setImageResource(R.drawable.default_portrait)
        }
    }

    /**
     * Throws if called before onViewCreated has assigned mDialog.
     */
    fun isShowing(): Boolean {
        return mDialog!!.isShowing
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.WarnTipDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.qrcode_dialog_layout, container, false);

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mDialog = dialog
        // The window is sized to 284 x 456 dp, converted to pixels through DensityUtil using
        // mContext.
        val params = mDialog?.window!!.attributes
        params?.width = DensityUtil.dp2px(mContext, 284f)
        params?.height = DensityUtil.dp2px(mContext, 456f)
        mDialog?.window!!.attributes = params
        // A transparent window background lets the layout's own background define the visible
        // shape.
        mDialog?.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(true)
        mDialog?.setCanceledOnTouchOutside(true)
        // Order matters: initView sets the starting mode before initListener attaches the toggle
        // listener, so the initial check() does not trigger it.
        initView()
        initData()
        initListener()
    }

    fun show() {
        // mContext must be an AppCompatActivity or the cast throws; showNow commits immediately,
        // so the view exists when this returns.
        showNow((mContext as AppCompatActivity).supportFragmentManager, TAG)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
