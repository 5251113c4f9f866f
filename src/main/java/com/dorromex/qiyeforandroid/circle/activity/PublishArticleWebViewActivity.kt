/*
 * Shows an article draft inside a DSBridge WebView page loaded from a template URL, and publishes
 * the draft to the server. The draft arrives as JSON in the launching intent and stays in
 * articleJson; the page reads it back through the bridge method getArticleInfo. Native code calls
 * the page's showCard and hideCard handlers when the checkbox changes or a page finishes loading.
 * Returning from the business card editor writes the new card into articleJson and reloads the
 * page, so the page fetches the updated draft. Releasing posts fields parsed from the same JSON,
 * then opens the article detail screen, clears the local article table and finishes.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Activity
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
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.PictureDetailActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.ArticleContent
import com.dorromex.qiyeforandroid.main.modle.ShareEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.personal.activity.EditBusinessCardActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import okhttp3.FormBody

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

class PublishArticleWebViewActivity : BaseActivity<BasePresenter>() {
    private val TAG = "WebViewActivity"
    /**
     * Holds 1 or 0 for the form field, and is set from the checkbox only inside releaseArticle,
     * just before the request is built.
     */
    private var showBcard = 0
    /**
     * Stays empty when the intent has no "template" extra; the page load and the same-origin check
     * both read it.
     */
    private var templateUrl = ""
    /**
     * The one copy of the draft: getArticleInfo hands it to the page, onActivityResult rewrites
     * it, and releaseArticle parses it.
     */
    private var articleJson = ""
    /**
     * Assigned only inside shareWebPage's callback; the dismiss closure reads it after the bottom
     * dialog has been created.
     */
    private lateinit var dialog: Dialog
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                findViewById<ProgressBar>(R.id.load_pb).visibility = View.GONE
            } else {
                // After a load reaches 100 the bar is hidden, so a later navigation must show it
                // again before it updates the progress.
                if (findViewById<ProgressBar>(R.id.load_pb).visibility == View.GONE) findViewById<ProgressBar>(
                    R.id.load_pb
                ).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.load_pb).progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            log(TAG, "webview start")
        }

        // Always returns true, so the WebView never follows a link by itself; pages change only
        // through the loadUrl calls in these branches.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (request.url.toString().startsWith("mailto")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(request.url.toString())
                // A device with no mail app throws ActivityNotFoundException, which is caught and
                // logged, so a tapped link cannot crash the screen.
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { log(TAG, "no activity for " + request.url) }
            } else if (request.url.toString().startsWith("tel")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                // Added to the dial intent only; the mailto and external ACTION_VIEW intents start
                // without it.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { log(TAG, "no activity for " + request.url) }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Links on the template's own origin stay in the WebView, and every other link is
                // handed to whichever app handles ACTION_VIEW.
                if (isTemplateOrigin(request.url)) {
                    view.loadUrl(request.url.toString())
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    } catch (e: ActivityNotFoundException) {
                        log(TAG, "no activity for " + request.url)
                    }
                }
            } else {
                view.loadUrl(request.toString())
            }
            log(TAG, "webview load" + request.url)
            return true
        }

        // A load or reload redraws the page, so a checked box is pushed again with showCard; an
        // unchecked box sends nothing here.
        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            val showCardCb = findViewById<CheckBox>(R.id.show_card_cb)
            if (showCardCb.isChecked) showCard()
            log(TAG, "webview loaded")
        }
    }

    /**
     * Compares scheme and host without regard to case and the port exactly. Uri.getPort gives -1
     * when no port is written, so a template on port 8080 never matches a link with no port.
     */
    private fun isTemplateOrigin(uri: Uri): Boolean {
        val base = Uri.parse(templateUrl)
        // An empty or relative templateUrl has no host, so the check fails and every such link
        // leaves the app.
        val baseHost = base.host ?: return false
        return base.scheme != null && base.scheme.equals(uri.scheme, ignoreCase = true) &&
                baseHost.equals(uri.host, ignoreCase = true) && base.port == uri.port
    }

    /**
     * Back first steps through the WebView history. Only on the first page does it call
     * onBackPressed, and then it returns false.
     */
    private val onKeyEvent: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            val webView = v as WebView
            if (event.action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                }
                onBackPressed()
            }
            return false
        }
    }

    override fun initWidgets() {
        // initView parses articleJson, so it depends on this value being filled first.
        articleJson = intent.getStringExtra("article_json")
        if (intent.hasExtra("template")) templateUrl = intent.getStringExtra("template")
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        setTitleBarRightText(getString(R.string.release))
        setTitleBarText(getString(R.string.publish_article))
        // Parsed here only to set the checkbox from showBcard, where 1 means checked.
        val articleContent: ArticleContent = Gson().fromJson(articleJson, object : TypeToken<ArticleContent?>() {}.type)
        findViewById<CheckBox>(R.id.show_card_cb).isChecked = articleContent.showBcard == 1
        val appCachePath = this.filesDir.absolutePath + "/webcache"
        findViewById<DWebView>(R.id.web_view).isHorizontalScrollBarEnabled = false
        findViewById<DWebView>(R.id.web_view).isVerticalScrollBarEnabled = false
        val settings: WebSettings = findViewById<DWebView>(R.id.web_view).settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.setAppCachePath(appCachePath)
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // Passing null registers this activity's @JavascriptInterface methods in DSBridge's
        // default namespace, so page script calls them by their bare names.
        findViewById<DWebView>(R.id.web_view).addJavascriptObject(this, null)
        findViewById<DWebView>(R.id.web_view).webViewClient = webViewClient
        findViewById<DWebView>(R.id.web_view).setOnKeyListener(onKeyEvent)
        findViewById<DWebView>(R.id.web_view).webChromeClient = MyWebChromeClient()
        // Called last, after the clients, key listener and bridge object are attached, so the
        // first page's events and calls are handled.
        findViewById<DWebView>(R.id.web_view).loadUrl(templateUrl)
    }

    override fun initData() {}

    override fun initListeners() {
        setOnClickListeners(findViewById<TextView>(R.id.to_edit_tv))
        // Each toggle is pushed to the page at once, without waiting for a reload.
        findViewById<CheckBox>(R.id.show_card_cb).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) showCard() else hiddenCard()
        }
        setTitleBarLeftClick { finish() }
        setTitleBarRightClick { releaseArticle() }
    }

    override fun handleClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.to_edit_tv) -> {
                // The result comes back to onActivityResult under request code 101.
                startActivityForResult(Intent(this, EditBusinessCardActivity::class.java), 101)
            }
        }
    }

    @JavascriptInterface
    fun hideShareButton(msg: Any) {
        showToast("成功")
    }

    @JavascriptInterface
    fun startPictureDetail(pictures: Any) {
        // Whatever the page passes is forwarded as its toString form under the "pictures" extra.
        startActivity(Intent(this, PictureDetailActivity::class.java).putExtra("pictures", pictures.toString()))
    }

    @JavascriptInterface
    fun getArticleInfo(json: Any, handler: CompletionHandler<String>) {
        log("article", "加载文章成功")
        handler.complete(articleJson)
    }

    private fun shareWebPage() {
        // Asks the page's sharePage handler for share data as JSON and parses it into ShareEntity.
        // A missing title, description or picture becomes an empty string before ShareUtil gets
        // the chosen platform. Success dismisses the dialog, and an error shows a toast.
        findViewById<DWebView>(R.id.web_view).callHandler("sharePage", object :OnReturnValue<String>{
            override fun onValue(retValue: String?) {
                val shareEntity: ShareEntity = Gson().fromJson(retValue, object : TypeToken<ShareEntity?>() {}.type)
                dialog = DialogUtils.shareBottomDialog(this@PublishArticleWebViewActivity) { platform: SHARE_MEDIA ->
                    ShareUtil.shareWebPage(
                        this@PublishArticleWebViewActivity,
                        shareEntity.title ?: "",
                        shareEntity.describe ?: "",
                        shareEntity.webUrl  ,
                        shareEntity.picUrl ?: "",
                        platform,
                        {
                            dialog.dismiss()
                        }) {
                        showToast("分享出现内部错误，请联系管理员")
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed to the UMeng share SDK so that share flows started from this screen receive their
        // results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            101 ->{
                if (resultCode == Activity.RESULT_OK) { //更新名片信息后重新保存
                    // The draft is round-tripped: parsed, given the current user's card (null if
                    // there is no user data), serialized back, and the page reloaded to fetch it
                    // again.
                    val articleContent: ArticleContent = Gson().fromJson(articleJson, object : TypeToken<ArticleContent?>() {}.type)
                    articleContent.card = DataUtils.userData?.card
                    articleJson = Gson().toJson(articleContent)
                    findViewById<DWebView>(R.id.web_view).reload()
                }
            }
        }
    }

    private fun showCard() {
        // Sends no arguments; the page's handler decides how the card is shown.
        findViewById<DWebView>(R.id.web_view).callHandler("showCard", null)
    }

    private fun hiddenCard() {
        findViewById<DWebView>(R.id.web_view).callHandler("hideCard", null)
    }

    /**
     * The draft is read from articleJson, not from the page, so edits count only if they have
     * reached that string.
     */
    private fun releaseArticle() {
        val gson = Gson()
        val articleContent: ArticleContent =
            Gson().fromJson(articleJson, object : TypeToken<ArticleContent?>() {}.type)
        val contentListJson: String =
            gson.toJson(articleContent.contentList)
        showBcard = if (findViewById<CheckBox>(R.id.show_card_cb).isChecked) 1 else 0
        showLoadingDialog(getString(R.string.releasing))
        http {
            url = "https://api.example/article/saveArticleInfo"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("bigTitle", articleContent.bigTitle)
                .add("content", contentListJson)
                .add("templateId", articleContent.selfTemplate?.templateId.toString())
                .add("coverPic", articleContent.coverPic)
                .add("showBcard", showBcard.toString())
                .add("articleId", articleContent.articleId)
                .build()
            success = {
                println(it)
                val jsonObject = JSONObject(it).getJSONObject("data")
                val articleId: String = jsonObject.get("articleId").toString()
                val linkUrl: String = jsonObject.get("linkUrl").toString()
                dismissLoadingDialog()
                showToast(getString(R.string.release_seccess))
                setResult(Activity.RESULT_OK)
                val intent = Intent(this@PublishArticleWebViewActivity, MyArticleDetailsActivity::class.java)
                intent.putExtra("articleId", articleId)
                intent.putExtra("from", NAME)
                intent.putExtra("webUrl",linkUrl)
                this@PublishArticleWebViewActivity.startActivity(intent)
                AppDataBase.getInstance().articleDao().deleteAll()
                finish()
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    companion object {
        /**
         * Sent as the "from" extra so the details screen can tell it was opened after a release.
         */
        const val NAME = "PublishArticleWebViewActivity"
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UMeng share instance and destroys the WebView, which also drops its bridge
        // reference to this activity.
        UMShareAPI.get(this).release()
        findViewById<DWebView>(R.id.web_view).destroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_article_web_view
    }
}
