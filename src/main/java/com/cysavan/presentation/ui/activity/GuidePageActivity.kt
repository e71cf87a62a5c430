/*
 * Shows a three-page swipeable intro in a Banner, with each page loading its own drawable, title
 * and description from parallel arrays indexed by page position. initData binds each page through
 * the adapter callback. initListener reacts to page changes: on the last page it hides the skip
 * text and the indicator, and on any other page it shows them again. Both the skip text and the
 * enter button, which appears only on the last page, go to the login screen. onCreate makes the
 * screen untitled, portrait and full screen.
 */
package com.cysavan.presentation.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.cysavan.miriren.R
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.Banner
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.OnMultiClickListener

class GuidePageActivity : BaseActivity() {

    override var TAG: String = "GuidePageActivity"
    /**
     * Page count taken from the image array. With three drawables it is 3, so the last page index
     * is 2. The title and description arrays are read with the same index, so each must be at
     * least this long.
     */
    val dataSize = guideImages.size

    override fun getLayoutId(): Int {
        return R.layout.activity_guide_page
    }

    override fun initData() {
        val banner = findViewById<Banner>(R.id.banner)
        banner.setAdapter(R.layout.item_guide, false, dataSize, object : Banner.Adapter {
            // Called for each page with its position i. RESOURCE caching keeps the decoded,
            // transformed image on disk, so revisiting a page does not decode the drawable again.
            override fun fillBannerItem(view: View, i: Int) {
                //加载当前页的本地引导图片
                HiGlideApp
                    .with(LeiaBoxUtils.getContext())
                    .load(guideImages[i])
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(view.findViewById<ImageView>(R.id.img_banner))
                view.findViewById<TextView>(R.id.txt_hint_title).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_hint_dec).visibility = View.VISIBLE
                view.findViewById<TextView>(R.id.txt_hint_dec).setText(guideHintsContent[i])
                view.findViewById<TextView>(R.id.txt_hint_title).setText(guideHintsTitle[i])
                // INVISIBLE rather than GONE keeps the button's layout space on every page. With
                // dataSize 3 the button shows only when i is 2.
                view.findViewById<Button>(R.id.btn_enter).visibility =
                    if (i == dataSize - 1) View.VISIBLE else View.INVISIBLE
                view.findViewById<Button>(R.id.btn_enter).setOnClickListener {
                    Navigator.navigateToLogin(this@GuidePageActivity, "")
                }
            }
        })
    }

    override fun initListener() {
        val banner = findViewById<Banner>(R.id.banner)
        banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // On the last page, for example position 2 of 3, the skip text is removed from
                // layout and the indicator is hidden. Swiping back to an earlier page restores
                // both.
                if (position == dataSize -1) {
                    findViewById<TextView>(R.id.tv_skip).visibility = View.GONE
                    banner.hideIndicator()
                } else {
                    findViewById<TextView>(R.id.tv_skip).visibility = View.VISIBLE
                    banner.showIndicator()
                }
            }
        })
        findViewById<TextView>(R.id.tv_skip).setOnClickListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View?) {
                Navigator.navigateToLogin(this@GuidePageActivity, "")
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this call stays ahead
        // of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        //全屏显示
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    companion object {
        //轮播图片数据
        private val guideImages = intArrayOf(
            R.drawable.guide_img1, R.drawable.guide_img2, R.drawable.guide_img3
        )
        private val guideHintsTitle = intArrayOf(
            R.string.msg_module,
            R.string.new_ui,
            R.string.new_table
        )

        private val guideHintsContent = intArrayOf(
            R.string.new_message_chat_page,
            R.string.new_ui_and_experience,
            R.string.AR_workspace_get_super_power
        )

    }
}
