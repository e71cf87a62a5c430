/*
 * Shows an ARItem passed in the launching intent, with its name in the toolbar and its image paths
 * in a two-column staggered grid, while the view model parses the item in a coroutine. The enter
 * button hands the same item to ARActivity with ar_create set to false and closes this screen, and
 * the toolbar navigation acts as back.
 */
package com.cysavan.presentation.ui.activity

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cysavan.miriren.R
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.presentation.ui.adapter.ARDetailAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ARViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.publiclib.widget.MediumBoldTextView
import kotlinx.coroutines.launch

class ARDetailActivity : BaseActivity() {

    override var TAG = "ARDetailActivity"
    private val arDetailAdapter = ARDetailAdapter()
    private val mViewModel: ARViewModel by lazy { ViewModelProvider(this)[ARViewModel::class.java] }

    lateinit var arItem:ARItem

    override fun initData() {
        // The "ar_item" extra must be present and be an ARItem, or this cast throws; the click
        // listeners later read arItem.
        arItem = intent.extras?.get("ar_item") as ARItem
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).text = arItem.name
        with(mViewModel) {
            viewModelScope.launch {
                parseJson(arItem)
            }
        }
        // The image list is set straight away, without waiting for parseJson to finish.
        arDetailAdapter.setList(arItem.imgPathList)
    }

    override fun initListener() {
        //进入界面
        findViewById<TextView>(R.id.btn_enter).setOnClickListener {
            val it = Intent(this@ARDetailActivity, ARActivity::class.java)
            it.putExtra("ar_item",arItem)
            it.putExtra("ar_create",false)
            startActivity(it)
            // Finishing here means going back from ARActivity skips this screen.
            finish()
        }

        //关闭界面
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener {
            onBackPressed()
        }
    }

    override fun initView() {
        val rvImg = findViewById<RecyclerView>(R.id.rv_img)
        rvImg.layoutManager = StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
        rvImg.adapter = arDetailAdapter

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ar_detail
    }
}
