package com.dorromex.qiyeforandroid.main.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.WEB_CACHE
import com.dorromex.qiyeforandroid.main.WEB_URL
import com.dorromex.qiyeforandroid.main.modle.ShareEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.umeng.socialize.UMShareAPI

import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

class WebViewActivity : BaseActivity<BasePresenter>() {
    private val TAG = "WebViewActivity"
    private var url = ""
    /**
     * Assigned only when the page returns share data, so the dismiss callback can only run after a
     * dialog exists.
     */
    private lateinit var dialog:Dialog

    override fun initData() {
    }
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun initView() {
        url = intent.getStringExtra(WEB_URL)
        // The cache directory sits under the app's private files directory.
        val path = filesDir.absolutePath + WEB_CACHE
        val dwebView = findViewById<DWebView>(R.id.web_view)
        dwebView.isHorizontalScrollBarEnabled = false
        dwebView.isVerticalScrollBarEnabled = false
        val webSettings = dwebView.settings
        webSettings.javaScriptEnabled = true //允许运行js
        webSettings.domStorageEnabled = true    //支持本地存储
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.builtInZoomControls = true  //能放大缩小
        webSettings.displayZoomControls = false   //不显示缩放按钮
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN//设置排版
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.setAppCachePath(path)
        webSettings.setAppCacheEnabled(true)//可以开启/关闭WebView的缓存功能
        webSettings.cacheMode= WebSettings.LOAD_DEFAULT
        // Page scripts see this activity under the given name, and only its @JavascriptInterface
        // methods can be called from them.
        findViewById<DWebView>(R.id.web_view).addJavascriptInterface(this,"WebViewJavascriptBridge")
        dwebView.webViewClient = webViewClient
        dwebView.webChromeClient = MyWebChromeClient()
        findViewById<DWebView>(R.id.web_view).setOnKeyListener(onKeyEvent)
        findViewById<DWebView>(R.id.web_view).loadUrl("http://$url")
    }

    override fun initListeners() {
        setTitleBarRightText(getString(R.string.share))
        setTitleBarRightClick {
            shareWebPage()
        }
        // Registers the same object with dsbridge under no namespace, so the page can call its
        // annotated methods by their bare names.
        findViewById<DWebView>(R.id.web_view).addJavascriptObject(this, null);
    }

    override fun getLayoutId(): Int = R.layout.activity_web_view

    override fun handleClick(v: View) {
    }


    @JavascriptInterface
    fun hideShareButton(msg:Any){
        // The argument is ignored, and the only effect is a toast.
        showToast("成功")
    }

    // 在这里定义要给JS调用的方法
    @JavascriptInterface
    fun startPictureDetail(pictures: Any){
        // the page passes the pictures' addresses (a JSON array), which the viewer shows
        startActivity(Intent(this, PictureDetailActivity::class.java).putExtra("pictures", pictures.toString()))
    }

    /**
     * 调用本地分享
     */
    private fun shareWebPage() {
        // The page must have registered a "sharePage" handler, and its answer arrives later as a
        // JSON string in onValue.
        findViewById<DWebView>(R.id.web_view).callHandler("sharePage", object : OnReturnValue<String>{
            override fun onValue(result: String?) {
                // Json 转 Bean
                val share: ShareEntity = Gson().fromJson<ShareEntity>(result, object : TypeToken<ShareEntity>() {}.type) ?: return
                // Each tap builds a new dialog and overwrites the field, so the success callback
                // dismisses the latest one.
                dialog = DialogUtils.shareBottomDialog(this@WebViewActivity) { platform ->
                    ShareUtil.shareWebPage(this@WebViewActivity, share.title?:"",share.describe?:"",share.webUrl,share.picUrl?:"",platform,{dialog.dismiss()},{showToast("分享出现内部错误，请联系管理员")})
                }
            }
        })
    }

    /**
     * 友盟分享之前别忘了添加 onActivityResult 方法
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on so the Umeng share SDK can finish a share that went through another
        // app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // At 100 the bar is hidden; any other value, such as 40, shows it again if hidden and
            // sets its progress to 40.
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.load_pb).visibility= View.GONE
            } else {
                if (findViewById<ProgressBar>(R.id.load_pb).visibility === View.GONE)
                    findViewById<ProgressBar>(R.id.load_pb).visibility= View.VISIBLE
                findViewById<ProgressBar>(R.id.load_pb).progress=newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            log(TAG, "webview start")
        }

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            // The scheme checks run before the host check because a "mailto:" or "tel:" URI has no
            // host and would otherwise be sent to ACTION_VIEW.
            if (request.url.toString().startsWith("mailto")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(request.url.toString())
                startActivity(intent)
            } else if (request.url.toString().startsWith("tel")) {
                val dialIntent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(dialIntent)
            } else if (!Uri.parse("http://$url").host.equals(request.url.host, ignoreCase = true)) {
                // A link to another site opens in whichever app handles it, away from this page's
                // bridge, and is dropped with a log line if no app does.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, request.url))
                } catch (e: ActivityNotFoundException) {
                    log(TAG, "no activity for " + request.url)
                }
            } else {
                // Same-host links are reloaded in this view so the page keeps its bridge.
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
                    view.loadUrl(request.url.toString())
                else
                    view.loadUrl(request.toString())
            }
            log(TAG, "webview load${request.url}")
            // Every branch returns true, so the WebView never loads a link on its own, and
            // same-host pages load only through the explicit loadUrl above.
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            log(TAG, "webview loaded")
        }
    }

    private val onKeyEvent = object : View.OnKeyListener {
        override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {

            // The cast holds because this listener is set only on the DWebView.
            val webView = view as WebView

            if (event.action == KeyEvent.ACTION_DOWN) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (webView.canGoBack()) {
                        webView.goBack()
                        return true
                    } else {
                        // With no history left the activity handles back itself, and the listener
                        // still returns false.
                        onBackPressed()
                    }
                }
            }
            return false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Umeng resources are released before the web view is destroyed, after the base teardown.
        UMShareAPI.get(this).release()
        findViewById<DWebView>(R.id.web_view).destroy()
    }
}
