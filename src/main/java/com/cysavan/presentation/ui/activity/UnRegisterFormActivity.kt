/*
 * Collects the user's reasons for unregistering and passes them on to the verification code
 * screen. initData fills myDatas with four reason texts. The span1 to span4 handlers each flip the
 * selected flag of one entry by fixed index, so the list must be filled before any tap. On
 * confirm, the selected reasons and any typed suggestion are joined into one string and sent with
 * the navigation call.
 */
package com.cysavan.presentation.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_unregister_form.*

class UnRegisterFormActivity : BaseActivity() {
    override var TAG: String = "UnRegistFormActivity"
    // Reason entries in display order; index 0 to 3 maps to span1 to span4.
    private var myDatas: ArrayList<MyData> = arrayListOf()
    private var strSuggest: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_unregister_form
    }

    override fun initView() {
        tvToolbarTitle.text = getString(R.string.label_unregist)
    }

    override fun requestData() {

    }

    override fun initData() {
        // The order of these adds fixes the index mapping the span handlers rely on.
        myDatas.add(MyData(false, getString(R.string.unregist_span1)))
        myDatas.add(MyData(false, getString(R.string.unregist_span2)))
        myDatas.add(MyData(false, getString(R.string.unregist_span3)))
        myDatas.add(MyData(false, getString(R.string.unregist_span4)))
    }

    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))

        // Same pattern for all four spans: the flag decides whether the text is sent, and the icon
        // only mirrors it.
        span1.setOnClickListener {
            if (myDatas[0].isSelect) {
                span1.setImageResource(R.drawable.ic_unregist_unselect)
                myDatas[0].isSelect = false
            } else {
                span1.setImageResource(R.drawable.ic_unregist_select)
                myDatas[0].isSelect = true
            }
        }
        span2.setOnClickListener {
            if (myDatas[1].isSelect) {
                span2.setImageResource(R.drawable.ic_unregist_unselect)
                myDatas[1].isSelect = false
            } else {
                span2.setImageResource(R.drawable.ic_unregist_select)
                myDatas[1].isSelect = true
            }
        }
        span3.setOnClickListener {
            if (myDatas[2].isSelect) {
                span3.setImageResource(R.drawable.ic_unregist_unselect)
                myDatas[2].isSelect = false
            } else {
                span3.setImageResource(R.drawable.ic_unregist_select)
                myDatas[2].isSelect = true
            }
        }

        span4.setOnClickListener {
            if (myDatas[3].isSelect) {
                span4.setImageResource(R.drawable.ic_unregist_unselect)
                myDatas[3].isSelect = false
            } else {
                span4.setImageResource(R.drawable.ic_unregist_select)
                myDatas[3].isSelect = true
            }
        }

        et_suggest.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                strSuggest = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        tv_confirm.setOnClickListener {
            //下一步
            var strSelect: String = ""
            var listSelect: ArrayList<String> = arrayListOf()
            for (i in myDatas.indices) {
                if (myDatas[i].isSelect) {
                    listSelect.add(myDatas[i].content)
                }
            }
            with(et_suggest) {
                val value = text.trim().toString()
                if (value.isNotEmpty()){
                    listSelect.add(value)
                }
            }
            for (i in listSelect.indices) {
                // The separator goes after every item except the last, so there is no trailing
                // "；"; a single item gets none.
                if (i != listSelect.size - 1) {
                    strSelect += listSelect[i] + "；"
                } else {
                    strSelect += listSelect[i]
                }
            }
            // Runs even when nothing was chosen, in which case strSelect is an empty string.
            Navigator.navigateToUnRegistVeifyCodeActivity(this, strSelect)
        }
    }

    // isSelect is a var so the handlers can flip it in place; content is the text sent on confirm.
    data class MyData(var isSelect: Boolean = false, var content: String)
}
