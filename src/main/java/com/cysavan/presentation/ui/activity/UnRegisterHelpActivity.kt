/*
 * Shows an account-cancellation help page in a WebView inside a pull-to-refresh layout. The page
 * is first loaded when the window gains focus while the WebView has no URL, and again on every
 * pull-to-refresh. Each load reapplies the WebView settings, installs a fresh touch callback and
 * WebViewClient, and then requests one fixed page. The client turns the refresh spinner off when a
 * page finishes or an SSL error arrives, makes the WebView visible only after an error-free
 * finish, and handles tapped links itself. onDestroy detaches and destroys the WebView before the
 * base class teardown runs.
 */
package com.cysavan.presentation.ui.activity

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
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
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.widget.WebView4Scroll
import com.cysavan.publiclib.toast.ToastUtils

import kotlinx.android.synthetic.main.activity_help_unregister.*

class UnRegisterHelpActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    override var TAG: String = "HelpActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_help_unregister
    }

    override fun initListener() {
        ivToolbarNavigation.setOnClickListener(NavigationFinishClickListener(this))
        refresh_layout.setColorSchemeColors(ContextCompat.getColor(this, R.color.black_color))
        refresh_layout.setOnRefreshListener(this)
        // Lets a pull start a refresh only while the page is at its top. At scrollY 0 this returns
        // false, so the layout takes the gesture; at scrollY 40 it returns true and the WebView
        // keeps it.
        refresh_layout.setOnChildScrollUpCallback(object : SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
                return wv_help.scrollY > 0
            }
        })
    }

    override fun initData() {
        tvToolbarTitle.text = "注销须知"
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadDataForWeb() {
        // Shows the spinner for the whole load; onPageFinished or onReceivedSslError turns it off
        // again.
        if (refresh_layout != null) {
            refresh_layout.isRefreshing = true
        }

        wv_help.settings.run {
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        wv_help.settings.run {
            javaScriptEnabled = true
        }
        wv_help.settings.run {
            useWideViewPort = true
        }
        wv_help.settings.run {
            loadWithOverviewMode = true
        }
        wv_help.setOnTouchEventCallback(object : WebView4Scroll.OnTouchEventCallback {
            override fun onActionDown() {
                // At touch-down on a page that is at its top, this scrolls the page down one
                // pixel, so scrollY becomes 1 and canChildScrollUp above then answers true.
                if (wv_help.scrollY <= 0) {
                    wv_help.scrollTo(0, 1)
                }
            }

            override fun onActionMove() {

            }
        })

        // A new client is created on each load, so isError and flag start out false again, and an
        // error from an earlier load does not keep the WebView hidden after a refresh.
        wv_help.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                flag = true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                ToastUtils.show(getString(R.string.label_request_error))
                // This is set for any failed request this client reports, not only the main page,
                // and it is never cleared within the same client. It blocks the reveal in
                // onPageFinished.
                isError = true
                XLog.e(TAG, "onReceivedError: ")
                super.onReceivedError(view, request, error)

            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // the default implementation cancels the load
                if (refresh_layout != null) {
                    // Clears the spinner before handing off to the default handling.
                    refresh_layout.isRefreshing = false
                }
                super.onReceivedSslError(view, handler, error)
            }

            var isError = false
            var flag = false
            override fun onPageFinished(view: WebView?, url: String?) {
                XLog.i(TAG, "onPageFinished: ")
                flag = true
                if (refresh_layout != null) {
                    refresh_layout.isRefreshing = false
                    if (!isError && findViewById<SwipeRefreshLayout>(R.id.refresh_layout) != null && findViewById<WebView4Scroll>(R.id.wv_help) != null) {
                        if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) is ViewParent) {
                            if (findViewById<WebView4Scroll>(R.id.wv_help) == null) {
                                refresh_layout.addView(wv_help)
                            }
                            XLog.i(TAG, "showWebView: ${refresh_layout.childCount}")
                        }
                        wv_help.run {
                            visibility = View.VISIBLE
                        }
                    }
                }

            }

            // Returning true for every URL stops the WebView from navigating on its own. tel links
            // are handed to an ACTION_VIEW activity, and mailto links open a compose screen for a
            // fixed recipient rather than the tapped address. http and https links are loaded into
            // the same view, and any other scheme is ignored.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url?.startsWith("tel:") == true) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        XLog.e(TAG, "no activity for tel link")
                    }
                } else if (url?.startsWith("mailto:") == true) {
                    val uri = Uri.parse("mailto: business@vendor.example")
                    val intent = Intent(Intent.ACTION_SENDTO, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(intent)
                } else if ((url?.startsWith("http:") == true || url?.startsWith("https:") == true) && view != null) {
                    view.loadUrl(url)
                }
                flag = false
                return true
            }
        }
        wv_help.loadUrl("https://www.vendor.example/protocol/service-cancellation")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Locks this screen to portrait after the base setup has run.
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }


    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain and loss; the page is loaded only on a gain while nothing has
        // been loaded yet.
        if (hasFocus && wv_help.url == null) {
            loadDataForWeb()
        }
    }

    override fun onDestroy() {
        // The clients are cleared first, so no callbacks reach this activity during teardown. The
        // view is then removed from its parent and emptied before destroy(), which expects a
        // detached WebView.
        if (wv_help != null) {
            wv_help?.run {
                clearHistory()
                webChromeClient = null
                webViewClient = null
            }
            wv_help.clearCache(true/* includeDiskFiles */)
            wv_help.clearFormData()

            wv_help?.run {
                settings.javaScriptEnabled = false
                (parent as ViewGroup).removeView(this)
                loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                destroy()
            }

        }
        super.onDestroy()
    }

    override fun onRefresh() {
        loadDataForWeb()
    }
}
