/*
 * Shows a help page in a WebView4Scroll wrapped by a pull-to-refresh layout. The first load starts
 * when the window gains focus while no URL is loaded, and each pull calls onRefresh. Both go
 * through loadDataForWeb, which turns the spinner on, configures the web view, installs a touch
 * callback and a WebViewClient, then loads a fixed URL. The client turns the spinner off, reveals
 * the view when a load ends without an error, and routes link clicks itself. onDestroy detaches
 * and clears the web view before destroying it.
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
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.WebView4Scroll
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.widget.MediumBoldTextView

class HelpActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    override var TAG = "HelpActivity"

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    }

    override fun initData() {
        findViewById<MediumBoldTextView>(R.id.tvToolbarTitle).setText(R.string.label_help)
    }

    /**
     * Pull-to-refresh reloads the same fixed page through the full setup path, not through
     * WebView.reload.
     */
    override fun onRefresh() {
        loadDataForWeb()
    }

    override fun initListener() {
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(this)
        )
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setColorSchemeColors(
            ContextCompat.getColor(this, R.color.black_color)
        )
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        // Tells the refresh layout whether the web view can still scroll up. While scrollY is
        // above 0, a downward pull scrolls the page instead of starting a refresh.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).setOnChildScrollUpCallback(object :
            SwipeRefreshLayout.OnChildScrollUpCallback {
            override fun canChildScrollUp(
                parent: SwipeRefreshLayout,
                child: View?
            ): Boolean {
                return findViewById<WebView4Scroll>(R.id.wv_help).scrollY > 0
            }

        })
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain and loss; the page is loaded only on a gain while nothing has
        // been loaded yet.
        if (hasFocus && findViewById<WebView4Scroll>(R.id.wv_help).url == null) {
            loadDataForWeb()
        }

    }

    /**
     * Runs for the first load and for every pull-to-refresh. Each call reapplies the settings and
     * installs a fresh touch callback and WebViewClient, so the client's fields start over with
     * every load.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun loadDataForWeb() {
        if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) != null) {
            findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = true
        }
        //数据不缓存
        findViewById<WebView4Scroll>(R.id.wv_help).settings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        //设置支持JS
        findViewById<WebView4Scroll>(R.id.wv_help).settings.setJavaScriptEnabled(true)
        // Together these make the WebView honor the page's viewport and start zoomed out, so the
        // page width fits the screen.
        findViewById<WebView4Scroll>(R.id.wv_help).settings.useWideViewPort = true
        findViewById<WebView4Scroll>(R.id.wv_help).settings.loadWithOverviewMode = true
        findViewById<WebView4Scroll>(R.id.wv_help).setOnTouchEventCallback(object :
            WebView4Scroll.OnTouchEventCallback {
            // On touch down at the very top, the page is moved to scrollY 1. This makes
            // canChildScrollUp report true for that gesture.
            override fun onActionDown() {
                if (findViewById<WebView4Scroll>(R.id.wv_help).scrollY <= 0)
                    findViewById<WebView4Scroll>(R.id.wv_help).scrollTo(0, 1)
            }

            override fun onActionMove() {
            }
        })
        findViewById<WebView4Scroll>(R.id.wv_help).setWebViewClient(object : WebViewClient() {
            var flag = false
            // Set by onReceivedError and never cleared within this client. Because each load
            // installs a new client, a later refresh starts with it false again.
            var isError = false
            override fun onPageFinished(view: WebView?, url: String?) {
                XLog.i(TAG, "onPageFinished: ")
                flag = true
            // The spinner stops on every finished page, but the web view is made visible only when
            // this client recorded no error.
            if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) != null) {
                findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                if (!isError) {
                    if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) != null && findViewById<WebView4Scroll>(R.id.wv_help) != null) {
                        if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) is ViewParent) {
                            if (findViewById<WebView4Scroll>(R.id.wv_help) == null) {
                                findViewById<SwipeRefreshLayout>(R.id.refresh_layout)
                                    .addView(findViewById<WebView4Scroll>(R.id.wv_help))
                            }
                            XLog.i(
                                TAG,
                                "showWebView: " + findViewById<SwipeRefreshLayout>(R.id.refresh_layout).childCount
                            )
                        }
                        findViewById<WebView4Scroll>(R.id.wv_help).visibility = View.VISIBLE
                    }
                }
            }

            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                flag = true
            }




            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // Runs once per failure reported to this callback, so several failures in one load
                // show several toasts. The flag then keeps onPageFinished from revealing the view.
                ToastUtils.show(getString(R.string.label_request_error))
                isError = true
                XLog.e(TAG, "onReceivedError: ")
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Stops the spinner before the default handling, since the refresh started in
                // loadDataForWeb would otherwise stay on.
                if (findViewById<SwipeRefreshLayout>(R.id.refresh_layout) != null) {
                    findViewById<SwipeRefreshLayout>(R.id.refresh_layout).isRefreshing = false
                }
                //证书错误时由父类取消加载
                super.onReceivedSslError(view, handler, error)
            }

            // Returning true for every URL keeps the WebView from navigating on its own. tel links
            // open an ACTION_VIEW intent, mailto links open an ACTION_SENDTO intent, http and
            // https links are loaded into this same view, and any other scheme is dropped.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                //拦截电话、邮件及网页链接，自行处理
                if (url != null && url.startsWith("tel:")) {
                    // For example, tel:123 becomes an ACTION_VIEW intent on that URI. The catch
                    // keeps a device with no handler for it from crashing the activity.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        XLog.e(TAG, "no activity for tel link")
                    }
                } else if (url != null && url.startsWith("mailto:")) {
                    // The recipient is fixed here, and the address in the clicked mailto link is
                    // not used.
                    val send = Uri.parse("mailto: contact@mail.example")
                    val sendIntent = Intent(Intent.ACTION_SENDTO, send)
                    sendIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    startActivity(sendIntent)
                } else if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                    if (view != null) {
                        view.loadUrl(url)
                    }
                }
                flag = false
                return true
            }
        })
        // Starts the load that drives the client callbacks above. The spinner turned on at the top
        // stays on until onPageFinished or onReceivedSslError clears it.
        findViewById<WebView4Scroll>(R.id.wv_help).loadUrl("https://help.vendor.example/user-guide")
    }

    /**
     * 销毁Webview
     */
    override fun onDestroy() {
        // Teardown order: detach the clients so no callbacks reach a finishing activity, and clear
        // history, cache and form data. Then remove the view from its parent, blank its content
        // and destroy it. Removal comes before destroy because a WebView should be detached from
        // the hierarchy before it is destroyed.
        val webView = findViewById<WebView4Scroll>(R.id.wv_help)
        if (findViewById<WebView4Scroll>(R.id.wv_help) != null) {
            findViewById<WebView4Scroll>(R.id.wv_help).clearHistory();
            findViewById<WebView4Scroll>(R.id.wv_help).setWebChromeClient(null);
            findViewById<WebView4Scroll>(R.id.wv_help).setWebViewClient(null);
            findViewById<WebView4Scroll>(R.id.wv_help).clearCache(true);
            findViewById<WebView4Scroll>(R.id.wv_help).clearFormData()
            findViewById<WebView4Scroll>(R.id.wv_help).settings.javaScriptEnabled = false
            (findViewById<WebView4Scroll>(R.id.wv_help).parent as ViewGroup).removeView(findViewById<WebView4Scroll>(R.id.wv_help))
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webView.destroy();
        }
        super.onDestroy()
    }
}
