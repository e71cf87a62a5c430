/*
 * Shows a web page, whose address comes from the "url" intent extra, inside a pull-to-refresh
 * layout locked to portrait. initView sets up the refresh layout and installs a WebViewClient that
 * holds two flags of its own: onPageStarted sets flag, shouldOverrideUrlLoading clears it, and
 * onPageFinished acts only while it is set, stopping the spinner and, unless an error was seen,
 * making the WebView visible. A swipe calls onRefresh, which goes through requestData to load the
 * URL again. onDestroy takes the WebView apart before the base class is destroyed.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.publiclib.base.AppManager
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.IntentUtils
import kotlinx.android.synthetic.main.activity_use_protocol.*

class UseProtocolActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    override var TAG: String = UseProtocolActivity::class.java.simpleName





    override fun getLayoutId(): Int = R.layout.activity_use_protocol

    override fun initData() {
        tvToolbarTitle.text = getString(R.string.use_agreement_title)
    }

    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
    }

    override fun initView() {
        refresh_layout.setColorSchemeColors(
            ContextCompat.getColor(this, R.color.blue_color)
        )
        refresh_layout.setOnRefreshListener(this)
        // A swipe starts a refresh only when the page is at its top: with scrollY 0 this returns
        // false and the layout takes the gesture, while any scrolled page keeps the gesture for
        // itself.
        refresh_layout.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return wv_agreement.scrollY > 0
            }

        })
        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // The spinner starts before any load; onPageFinished or an SSL error turns it off.
        refresh_layout.isRefreshing = true
        wv_agreement.settings.javaScriptEnabled = true
        wv_agreement.settings.useWideViewPort = true
        wv_agreement.settings.loadWithOverviewMode = true
        wv_agreement.webViewClient = object : WebViewClient() {

            // Stays true from a page start until a link is handled in shouldOverrideUrlLoading, so
            // onPageFinished skips finishes that arrive while it is false.
            var flag: Boolean = false
            // Nothing resets this, so after the first error, later finishes still stop the spinner
            // but no longer make the view visible.
            var isError: Boolean = false
            override fun onPageFinished(view: WebView, url: String) {
                XLog.i(TAG, "onPageFinished: ")
                if (!flag) return
                if(refresh_layout != null){
                    refresh_layout.isRefreshing = false
                      // On error the spinner stops but the WebView's visibility is left as it is.
                      if(isError) {
                          return
                      }
                    if (refresh_layout != null && wv_agreement != null) {
                        if (refresh_layout is ViewParent) {
                            if (wv_agreement == null) {
                                refresh_layout.addView(wv_agreement)
                            }
                            XLog.i(TAG, "showWebView: "+refresh_layout.childCount)
                        }
                        wv_agreement.visibility = View.VISIBLE
                    }
                }

            }


            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                flag = true

            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {

                // This overload can also be called for failed subresources, so one page can show
                // this toast more than once.
                ToastUtils.show(getString(R.string.label_request_error))
                isError = true
                XLog.e(TAG, "onReceivedError: ")
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(
                view: WebView,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // The SSL load is cancelled, so no onPageFinished may come to clear the spinner;
                // it is stopped here instead.
                handler?.cancel()
                if(refresh_layout != null){
                    refresh_layout.isRefreshing = false
                }

                super.onReceivedSslError(view, handler, error)
            }

            // Returning true for every URL means the WebView never navigates by itself. tel: opens
            // the dialer if an app can handle it, mailto: always goes to one fixed recipient and
            // ignores the clicked address, http and https load in this same view, and any other
            // scheme is dropped.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    if (IntentUtils.isIntentAvailable(this@UseProtocolActivity, intent)) {
                        startActivity(intent)
                    }
                } else if (url.startsWith("mailto:")) {
                    val uri = Uri.parse("mailto: business@company.example")
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    if (IntentUtils.isIntentAvailable(this@UseProtocolActivity, intent)) {
                        startActivity(intent)
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url)
                }
                flag = false
                return true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the value is already in place while the base class runs its
        // setup.
        AppManager.getAppManager().appStatus = 1
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onDestroy() {
        // Clients are detached and a blank page is loaded before the view leaves its parent and is
        // destroyed, so no late callback reaches views that are being torn down.
        if (wv_agreement != null) {
            wv_agreement.clearHistory()
            wv_agreement.setWebChromeClient(null)
            wv_agreement.setWebViewClient(null)
            wv_agreement.clearCache(true)
            wv_agreement.clearFormData()
            wv_agreement.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            wv_agreement.getSettings().setJavaScriptEnabled(false)
            val parent = wv_agreement.parent
            (parent as ViewGroup).removeView(wv_agreement)
            wv_agreement.destroy()
        }
        super.onDestroy()
    }

    override fun onRefresh() {
        // A swipe reloads the URL from the intent, not the page the user navigated to through a
        // link.
        requestData()
    }

    override fun requestData() {
        val url = intent.getStringExtra("url")
        wv_agreement.loadUrl(url)
    }
}
