/*
 * Shows one of the user's own articles in a DWebView, with counters for comments, praise and
 * shares and a title-bar menu to edit or delete it. initData reads the source page and the article
 * id from the intent, then posts the id to the server. The success callback fills the counters,
 * keeps the parsed Article and its JSON, and loads the article's template URL. Page script reads
 * that JSON through getArticleInfo, which initView exposes with addJavascriptObject. Sharing uses
 * one bottom dialog that is built once and reused, and share results come back through
 * onActivityResult to UMShareAPI.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import okhttp3.FormBody

import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView

class MyArticleDetailsActivity : BaseActivity<BasePresenter>() {

    override fun getLayoutId() = R.layout.my_activity_article_details

    override fun initData() {
        // Each extra is optional, and a missing one leaves its field at the initial value declared
        // further down. The fetch still runs with whatever articleId holds.
        if (intent.hasExtra(EK_PAGE_FROM)) {
            from = intent.getStringExtra(EK_PAGE_FROM)
        }
        if (intent.hasExtra(EK_ARTICLE_ID)) {
            articleId = intent.getStringExtra(EK_ARTICLE_ID)
        }
        // The fetch is asynchronous, so the counters, the article and the page only appear once
        // its success callback runs.
        requestArticleDetails()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setTitleBarText(getString(R.string.article_details))
        setTitleBarRightText(getString(R.string.operation))
        //底部
        findViewById<LinearLayout>(R.id.owner_activity_data_ll).visibility = View.VISIBLE
        // cache dir
        val dir = filesDir.absolutePath + "/webcache"
        findViewById<DWebView>(R.id.web_view).also {
            it.isHorizontalScrollBarEnabled = false//水平不显示小方块
            it.isVerticalScrollBarEnabled = false //垂直不显示小方块
        }.settings.let {
            it.javaScriptEnabled = true
            it.domStorageEnabled = true
            it.setJavaScriptCanOpenWindowsAutomatically(true)//支持通过JS打开新窗口
            it.setBuiltInZoomControls(true)//如果为false不能使用缩放控件
            it.displayZoomControls = false// 隐藏原生的缩放控件
            // 设置 自适应屏幕，两者合用
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN// 支持内容重新布局
            it.loadWithOverviewMode = true// 缩放至屏幕的大小
            it.useWideViewPort = true
            it.setAppCachePath(dir)
            it.setAppCacheEnabled(true)
            it.cacheMode = WebSettings.LOAD_DEFAULT
        }
        // Registers this activity as a JavaScript object with a null namespace, so page script can
        // call its @JavascriptInterface methods such as getArticleInfo.
        findViewById<DWebView>(R.id.web_view).addJavascriptObject(this, null)
        findViewById<DWebView>(R.id.web_view).webViewClient = webViewClient
        findViewById<DWebView>(R.id.web_view).webChromeClient = MyWebChromeClient()
        // Back presses go to onKeyEvent, which walks back through the WebView history before
        // leaving the screen.
        findViewById<DWebView>(R.id.web_view).setOnKeyListener(onKeyEvent)
    }

    override fun initListeners() {
        setOnClickListeners(
                findViewById<TextView>(R.id.owner_bottom_comment_tv),
                findViewById<TextView>(R.id.owner_bottom_zan_tv),
                findViewById<TextView>(R.id.owner_bottom_share_tv)
        )
        setTitleBarRightClick { showOperationPop() }
    }

    /** 点击事件区分 */
    override fun handleClick(v: View) {
        // `v` is compared with views looked up by id, so a click on any view not listed here does
        // nothing.
        when (v) {
            findViewById<TextView>(R.id.owner_bottom_comment_tv) -> {
                // The comment list gets the article id and "isHigh" set to "no".
                val intent = Intent(this@MyArticleDetailsActivity, CommentListActivity::class.java)
                intent.putExtra("articleId", articleId)
                intent.putExtra("isHigh", "no")
                startActivity(intent)
            }
            findViewById<TextView>(R.id.owner_bottom_zan_tv) ->
                startActivity(Intent(this@MyArticleDetailsActivity, ArticlePraiseActivity::class.java).putExtra("articleId", articleId))
            findViewById<TextView>(R.id.owner_bottom_share_tv) -> shareWebPage() //分享

        }

    }

    /** 请求文章详情 */
    private fun requestArticleDetails() = http {
        url = "https://app.example/article/findArticleById"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add("articleId", articleId).build()
        // The body is parsed into RequestBean<Article> through a TypeToken, so Gson keeps the
        // generic Article type. If data is null, every counter shows 0, article becomes null and
        // articleJson holds Gson's JSON for null.
        success = {
            println(it)
            val data = Gson().fromJson<RequestBean<Article>>(it, object : TypeToken<RequestBean<Article>>() {}.type).data
            findViewById<DWebView>(R.id.web_view).loadUrl(data?.selfTemplate?.templateUrl)
            articleJson = Gson().toJson(data)

            article = data
            findViewById<TextView>(R.id.owner_bottom_comment_tv).text = (data?.discussNum ?: 0).formatToNumber()
            findViewById<TextView>(R.id.owner_bottom_zan_tv).text = (data?.praiseNum ?: 0).formatToNumber()
            findViewById<TextView>(R.id.owner_bottom_share_tv).text = (data?.shareNum
                    ?: 0).formatToNumber()
            findViewById<DWebView>(R.id.web_view).loadUrl(data?.selfTemplate?.templateUrl)
        }
        // On failure the server message is shown as a toast, and the earlier article, JSON and
        // counters stay as they were.
        fail = {
            showToast(it)
        }
    }

    /**
     * Holds the last fetched article as JSON, which getArticleInfo passes to page script
     * unchanged. Before the first successful fetch it keeps this initial value.
     */
    private var articleJson = ""

    /**
     * Called from page script. The argument is ignored, and the answer goes back asynchronously
     * through the handler.
     */
    @JavascriptInterface
    fun getArticleInfo(any: Any, handler: CompletionHandler<String>) {
        handler.complete(articleJson)
    }

    private var from = ""
    private var articleId = ""
    /**
     * Replaced on every successful fetch and read by sharing and editing, so it may still be null
     * before the first reply arrives.
     */
    private var article: Article? = null
    /**
     * Built on the first share and reused after that, so the media callback is set up only once.
     */
    private var dialog: Dialog? = null

    /** 分享 */
    private fun shareWebPage() {
        // The first call only builds the dialog, with a callback for the chosen medium. Later
        // calls show it again only when it is not already showing and the activity is not
        // finishing.
        if (dialog == null) dialog = DialogUtils.shareBottomDialog(this) { media ->
            if (media == SHARE_MEDIA.LINE) {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newPlainText(null, article?.linkUrl)
                clipboard.primaryClip = clipData
                showToast("文章链接已复制到粘贴板")
                dialog?.dismiss()
            } else {
                // Records the share on the server before handing off to ShareUtil. Its reply is
                // not awaited and does not update the share counter.
                saveShareInfo()
                // Missing title, description and cover are sent as "", and linkUrl is passed as it
                // is. The dialog closes in the success callback, and an error message is shown as
                // a toast.
                ShareUtil.shareWebPage(
                        this,
                        article?.bigTitle ?: "",
                        article?.articleDesc ?: "",
                        article?.linkUrl,
                        article?.coverPic ?: "",
                        media,
                        { dialog?.dismiss() },
                        { showToast(it) }
                )
            }
        } else if (dialog?.isShowing != true && !isFinishing) dialog?.show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwards the result to UMShareAPI so that the sharing SDK receives the results of the
        // share screens it started.
        super.onActivityResult(requestCode, resultCode, data)
        // 友盟分享回调
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Intent extra keys read in initData and onNewIntent.
         */
        const val EK_ARTICLE_ID = "articleId"
        const val EK_PAGE_FROM = "from"
    }

    inner class MyWebChromeClient : WebChromeClient() {

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // Hides the bar at 100. Any lower value makes it visible again and sets its progress,
            // so a new page load shows the bar once more.
            if (newProgress == 100)
                findViewById<ProgressBar>(R.id.load_pb).visibility = View.GONE
            else {
                if (findViewById<ProgressBar>(R.id.load_pb).visibility == View.GONE)
                    findViewById<ProgressBar>(R.id.load_pb).visibility = View.VISIBLE
                findViewById<ProgressBar>(R.id.load_pb).progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            // mailto and tel links are handed to outside apps (dropped when no app takes them).
            // Every other link is loaded into this same WebView. Returning true in all cases keeps
            // the WebView from also loading the URL itself.
            if (request.url.toString().startsWith("mailto")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(request.url.toString())
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (request.url.toString().startsWith("tel")) {
                // Dial links open the dialer with the number filled in, and FLAG_ACTIVITY_NEW_TASK
                // starts it as its own task.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.url.toString())
                } else {
                    view.loadUrl(request.toString())
                }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // When opened right after publishing, the share dialog opens by itself 2000 ms after
            // the page finishes. The isFinishing check skips scheduling it once the activity is
            // closing (and DialogUtils shows no dialog for a finishing one); an activity destroyed
            // by the time the 2000 ms are up, e.g. turned or reclaimed, is skipped then.
            if (!isFinishing && from == PublishArticleWebViewActivity.NAME)
                Handler().postDelayed({ if (!isDestroyed) shareWebPage() }, 2000)
        }
    }

    /**
     * Acts only on ACTION_DOWN of the back key. If the WebView has history, it goes back and
     * consumes the event. For example, after opening a link from the article, the first back
     * returns to the article, and the next back calls onBackPressed. Returning false otherwise
     * lets the event continue.
     */
    private val onKeyEvent = View.OnKeyListener { view, keyCode, event ->
        val action = event.action
        val webView = view as WebView
        if (action == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            if (webView.canGoBack()) {
                webView.goBack()
                return@OnKeyListener true
            }
            onBackPressed()
        }
        false
    }

    @SuppressLint("InflateParams")
    private fun showOperationPop() {
        // A new view and PopupWindow are made each time the menu opens.
        val contentView = LayoutInflater.from(this).inflate(R.layout.pop_article_details, null, false)
        val popUp = PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        contentView.findViewById<TextView>(R.id.delete_article_tv).setOnClickListener {
            // Deletion runs only from the confirm callback of the native dialog.
            DialogUtils.showNativeDialog(this@MyArticleDetailsActivity, getString(R.string.delete_article_msg), null) {
                deleteArticle()
            }
        }
        contentView.findViewById<TextView>(R.id.edit_article_tv).setOnClickListener {
            startActivity(
                    Intent(
                            this@MyArticleDetailsActivity,
                            CreateArticleActivity::class.java
                    ).apply {
                        // The editor gets the current article, which may be null before the fetch
                        // succeeds.
                        putExtra("edit_article", article)
                    }
            )
            popUp.dismiss()
        }
        // A background drawable together with isOutsideTouchable lets a touch outside the popup
        // dismiss it.
        popUp.setBackgroundDrawable(ContextCompat.getDrawable(this@MyArticleDetailsActivity,R.color.transparent))
        popUp.isOutsideTouchable = true
        popUp.showAtLocation(findViewById<ConstraintLayout>(R.id.article_details_cl), Gravity.TOP, 4000, 200)
    }

    private fun deleteArticle() {
        // Posts the article id. On success a toast is shown and the screen finishes, and on
        // failure the message is shown and the screen stays.
        http {
            url = "https://app.example/article/deleteArticleById"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder().add("articleId", articleId).build()
            success = {
                showToast("删除成功")
                finish() }
            fail = { showToast(it) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the UMShareAPI state held for this activity.
        UMShareAPI.get(this).release()
        // The WebView is destroyed only when isFinishing is true.
        if (isFinishing) findViewById<DWebView>(R.id.web_view).destroy()
    }

    /**
     * Same rule as initData for a reused instance. Only the extras present overwrite the
     * fields, then the details are fetched again.
     */
    override fun onNewIntent(intent: Intent?) {
        if (intent != null && intent.hasExtra(EK_PAGE_FROM)) {
            from = intent.getStringExtra(EK_PAGE_FROM)
        }
        if (intent != null && intent.hasExtra(EK_ARTICLE_ID)) {
            articleId = intent.getStringExtra(EK_ARTICLE_ID)
        }
        requestArticleDetails()
    }

    /**
     * Records a share for the current article id. It has no success handler, so only a failure is
     * shown, as a toast.
     */
    private fun saveShareInfo() = http {
        url = "https://app.example/article/shareArticle"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add("articleId", articleId).build()
        fail = { showToast(it) }
    }
}
