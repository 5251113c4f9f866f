/*
 * This screen shows the user's websites in an embedded web view. On start, initData fetches the
 * website list from the server. If there is one site it loads directly, if there are several a
 * name picker chooses one, and if there are none an empty state is shown. Once a site is loaded, a
 * title-bar action opens a popup to share the page or open its manage page. Sharing asks the
 * loaded page's script for the share data, then shows a bottom share dialog. Returning from the
 * create-website screen fetches the list again.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.google.gson.Gson
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.ShareEntity
import com.dorromex.qiyeforandroid.main.modle.Website
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.umeng.socialize.UMShareAPI

import kotlinx.android.synthetic.main.activity_website_manage.*

import okhttp3.FormBody

import wendu.dsbridge.OnReturnValue

/**
 * 说明：网站管理
 */
class WebsiteManageActivity : BaseActivity<BasePresenter>() {

    /**
     * Set each time a share dialog is built in shareWebPage, so the share success callback can
     * dismiss the dialog that is currently showing.
     */
    private lateinit var dialog: Dialog

    companion object {
        const val REQUEST_CREATE_WEBSITE = 101
    }

    /**
     * Public entry point for fetching the list again; it does the same work as initData.
     */
    fun onReload() {
        requestWebSiteUrl()
    }


    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        setTitleBarText(getString(R.string.website_manage))
        // App-private folder that the web view uses for its application cache.
        val appCacheDir = this.filesDir.absolutePath + "/webcache"

        web_view_dwb.isHorizontalScrollBarEnabled = false
        web_view_dwb.isVerticalScrollBarEnabled = false
        with(web_view_dwb.settings) {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            builtInZoomControls = true
            displayZoomControls = false
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            loadWithOverviewMode = true
            useWideViewPort = true
            setAppCachePath(appCacheDir)
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
        // Makes this activity's JavascriptInterface methods callable from page scripts under the
        // name WebViewJavascriptBridge.
        web_view_dwb.addJavascriptInterface(this, "WebViewJavascriptBridge")
        web_view_dwb.webViewClient = webViewClient
        web_view_dwb.setOnKeyListener(onKeyEvent)
    }


    /**
     * Shows the loading dialog while a page loads and routes mail and phone links to system apps
     * instead of the web view.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Skipped while the activity is finishing, so no dialog is shown on a closing window.
            if (!isFinishing)
                showLoadingDialog()
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            //  网络链接、邮箱地址、电话号码等
            when {
                // Mail links open a composer through ACTION_SENDTO with the full mailto URI as
                // data.
                request.url.toString().startsWith("mailto") -> {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(request.url.toString())
                    this@WebsiteManageActivity.startActivity(intent)
                }
                request.url.toString().startsWith("tel") -> {
                    // ACTION_DIAL only opens the dialer with the number filled in; it does not
                    // place the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    this@WebsiteManageActivity.startActivity(intent)
                }
                else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // All other links load in this same web view, so the page history stays here
                    // and back navigation can use it.
                    view.loadUrl(request.url.toString())
                } else {
                    view.loadUrl(request.toString())
                }
            }
            // Returning true in every branch means the web view never handles a link itself; each
            // case above has already dealt with it.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!isFinishing)
                dismissLoadingDialog()
        }
    }


    /*监听物理事件*/
    private val onKeyEvent: View.OnKeyListener = View.OnKeyListener { view, keyCode, keyEvent ->
        val webView = view as WebView
        // Only the key-down event of the back key is handled, so each press is acted on once.
        if (keyEvent.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack()
                // Returning true consumes the key so the activity does not also treat it as a back
                // press.
                true
            } else {
                onBackPressed()
                false
            }
        } else {
            false
        }
    }


    override fun initListeners() {
        setOnClickListeners(example_bt, create_website_bt)
    }


    override fun handleClick(v: View) {
        when (v) {
            example_bt -> {
                val intent = Intent(this@WebsiteManageActivity, WebViewActivity::class.java)
                intent.putExtra("webUrl", "zjms.company.example")
                startActivity(intent)
            }
            // The request code lets onActivityResult fetch the list again after the create screen
            // closes.
            create_website_bt -> startActivityForResult(Intent(this@WebsiteManageActivity, QuicklyCreateWebsite::class.java), REQUEST_CREATE_WEBSITE)
        }
    }


    //获取列表
    private fun requestWebSiteUrl() {
        http {
            url = "https://app.company.example/website/getWebsites"
            token = DataUtils.getUserData()?.token
            autoLogin = true
            // The request sends an empty form body; the user is identified only by the token.
            parameterBody = FormBody.Builder().build()
            success = { json ->
                val websiteList = Gson().fromJson<RequestBean<List<Website>>>(json, WebsiteListType().type).data
                when {
                    (websiteList?.size ?: 0) > 1 -> showListDialog(websiteList
                            ?: ArrayList())
                    (websiteList?.size ?: 0) == 1 -> {
                        // With exactly one site, the operation action is enabled and the site
                        // loads without a picker.
                        setTitleBarRightText(getString(R.string.operation))
                        setTitleBarRightClick { showOperationPop() }
                        web_view_dwb.loadUrl(websiteList?.get(0)?.websiteUrl)
                    }
                    else -> empty_cl.visibility = View.VISIBLE
                }
            }
            // Network or parse failures are shown only as a toast, and the view is left as it was.
            fail = { error -> error.showToast() }
        }
    }

    @SuppressLint("InflateParams")
    private fun showOperationPop() {
        val view = LayoutInflater.from(this).inflate(R.layout.pop_website, null, false)
        // The popup wraps its content size and closes on outside touches because it has a
        // background drawable set below.
        val pop = PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        view.findViewById<TextView>(R.id.share_tv).setOnClickListener {
            shareWebPage()
        }
        view.findViewById<TextView>(R.id.manage_tv).setOnClickListener {
            val intent = Intent(this@WebsiteManageActivity, WebViewActivity::class.java)
            intent.putExtra("webUrl", "www.company.example/pages/app/website_manage.html")
            startActivity(intent)
        }
        pop.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.transparent))
        pop.isOutsideTouchable = true
        pop.showAtLocation(website_create_layout, Gravity.TOP, 4000, 200)
    }


    private fun shareWebPage() {
        // Calls the page's sharePage script handler, which returns a JSON share entity; this only
        // works after a site page has loaded.
        web_view_dwb.callHandler("sharePage", OnReturnValue<String> { json ->
            val shareEntity = Gson().fromJson<ShareEntity>(json, ShareEntityType().type)
            // The dialog hands back the chosen share type. A missing title, description or picture
            // becomes an empty string, while webUrl is passed on as it is.
            dialog = DialogUtils.shareBottomDialog(this@WebsiteManageActivity) { type ->
                ShareUtil.shareWebPage(this@WebsiteManageActivity, shareEntity.title
                        ?: "", shareEntity.describe ?: "", shareEntity.webUrl, shareEntity.picUrl
                        ?: "", type, { dialog.dismiss() }, { "分享出现内部错误，请联系管理员".showToast() })
            }
        })
    }


    //展示列表
    private fun showListDialog(websites: List<Website>) {
        // The picker lists websiteName values in list order, so the index "which" maps straight
        // back to websites. For example, tapping the third name loads websites[2].websiteUrl.
        AlertDialog.Builder(this@WebsiteManageActivity).setItems(websites.map { it.websiteName }.toTypedArray()) { _, which ->
            setTitleBarRightText(getString(R.string.operation))
            setTitleBarRightClick { showOperationPop() }
            web_view_dwb.loadUrl(websites[which].websiteUrl)
        }.show()
    }


    override fun getLayoutId(): Int = R.layout.activity_website_manage


    override fun initData() {
        requestWebSiteUrl()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list is fetched again whatever the resultCode, so cancelling creation still reloads.
        if (requestCode == REQUEST_CREATE_WEBSITE) {
            requestWebSiteUrl()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // The share API is released and the web view destroyed after super.onDestroy, which frees
        // their resources when the screen goes away.
        UMShareAPI.get(this).release()
        web_view_dwb.destroy()
    }


}
