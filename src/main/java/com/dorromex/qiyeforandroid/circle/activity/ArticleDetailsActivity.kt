/*
 * Shows one article in a DWebView and wraps it with a native bottom bar for commenting, praising,
 * sharing and following the author. initView reads the article id, an optional parcelled Article
 * and the "from" origin from the intent. initData configures the web view and loads the page,
 * except for the comment and praise origins, where getArticleData (run on every onResume) loads it
 * from the server response and then clears from. Page script calls native code through the
 * @JavascriptInterface methods, and native code calls page handlers such as sharePage,
 * appendComment, removeDiscuss and scrollToDiscussList. isPraised, commentData, authorId and from
 * are shared between the network callbacks and the click handlers.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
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
import com.dorromex.qiyeforandroid.main.modle.AboutArticle
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.Comment
import com.dorromex.qiyeforandroid.main.modle.CommentData
import com.dorromex.qiyeforandroid.main.modle.ShareEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.personal.activity.BusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

import kotlinx.android.synthetic.main.activity_article_details.*

import okhttp3.FormBody

import org.json.JSONObject

import wendu.dsbridge.CompletionHandler
import wendu.dsbridge.DWebView
import wendu.dsbridge.OnReturnValue

class ArticleDetailsActivity : BaseActivity<BasePresenter>() {
    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

    companion object {
        //文章id
        const val EK_ARTICLE_ID = "articleId"
        const val EK_PAGE_FROM = "from"
        const val SOURCE_ID = "sourceId"
        const val TARGET_ID = "targetId"
        const val ARTICLE_ENTITY = "article_entity"
        /**
         * Request code for SecondCommentActivity opened from getMoreInfo; onActivityResult matches
         * it before asking the page to remove a discussion.
         */
        const val CODE = 101
    }

    private var article: Article? = null
    /**
     * When true, a successful send skips appending the new comment to the page; the send success
     * callback always resets it to false.
     */
    private var isComment = false
    /**
     * Assigned only in the sendComment success callback, before appendComment reads it, so
     * appendComment must not run before a successful send.
     */
    private lateinit var commentData: CommentData
    /**
     * Mirrors the server's praise state: getArticleData sets it from the response and
     * articlePraise flips it after each successful call.
     */
    private var isPraised = false
    private var articleId = ""
    private var articleJson = ""
    private var toUserId = ""
    /**
     * Filled from the response userId in getArticleData and posted by saveFollowInfo, so it stays
     * empty until that first response arrives.
     */
    private var authorId = ""
    private var dialog: Dialog? = null
    /**
     * The values "first_comment", "second_comment" and "PraiseMessageListActivity" defer page
     * loading to getArticleData, which clears this field so the page is loaded only once.
     */
    private var from = ""

    override fun getLayoutId() = R.layout.activity_article_details

    override fun initView() {
        if (intent.hasExtra(EK_ARTICLE_ID))
            articleId = intent.getStringExtra(EK_ARTICLE_ID)
        // Read after EK_ARTICLE_ID, so a parcelled article overwrites that id; a null articleId
        // inside it becomes "".
        if (intent.hasExtra(ARTICLE_ENTITY)) {
            article = intent.getParcelableExtra(ARTICLE_ENTITY)
            articleId = article?.articleId ?: ""
        }
        if (intent.hasExtra(EK_PAGE_FROM))
            from = intent.getStringExtra(EK_PAGE_FROM)
    }

    /**
     * Guards the one-time forward navigation in onResume.
     */
    private var isFirst: Boolean = true
        /**
         * Counters are refreshed on every resume, so returning from the comment screens shows
         * current numbers. On the first resume only, an origin of "first_comment" or
         * "second_comment" opens the matching comment screen with isHigh "yes" and the intent's
         * target id, leaving this article beneath it. isFirst is cleared even when from matches
         * neither value.
         */
        override fun onResume() {
            super.onResume()
            getArticleData()
            if (isFirst) {
                if (from == "first_comment") {
                    startActivity(Intent(this, CommentListActivity::class.java).putExtra(EK_ARTICLE_ID, articleId).putExtra("isHigh", "yes").putExtra(
                            "discussId", intent.getStringExtra(TARGET_ID)))
                } else if (from == "second_comment") {
                    startActivity(Intent(this, SecondCommentActivity::class.java).putExtra(SOURCE_ID,
                            intent.getStringExtra(SOURCE_ID)).putExtra("isHigh", "yes").putExtra("discussId", intent.getStringExtra(TARGET_ID)))
                }
                isFirst = false
            }
        }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        // Only set when a parcelled article was passed; for the deferred origins getArticleData
        // sets the name from the response.
        findViewById<TextView>(R.id.user_name_tv).text = article?.card?.userName
        val fileDir = filesDir.absolutePath
        val cacheDir = "$fileDir/webcache"

        findViewById<DWebView>(R.id.web_view).isHorizontalScrollBarEnabled = false;//水平不显示
        findViewById<DWebView>(R.id.web_view).isVerticalScrollBarEnabled = false; //垂直不显示
        val settings = findViewById<DWebView>(R.id.web_view).settings
        //设置js可以直接打开窗口，如window.open()，默认为false
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //支持内容重新布局
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true       //调整到适合webview大小
        settings.setAppCachePath(cacheDir)
        settings.setAppCacheEnabled(true)
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        // addJavascriptObject with a null namespace registers this activity's @JavascriptInterface
        // methods in the bridge's default namespace, which is how the page reaches getArticleInfo,
        // getMoreInfo and the others.
        findViewById<DWebView>(R.id.web_view).addJavascriptInterface(this, null)
        findViewById<DWebView>(R.id.web_view).addJavascriptObject(this, null)
        findViewById<DWebView>(R.id.web_view).webViewClient = webViewClient
        findViewById<DWebView>(R.id.web_view).webChromeClient = MyWebChromeClient()
        findViewById<DWebView>(R.id.web_view).setOnKeyListener(onKeyEvent)
        // For these origins the page is loaded later by getArticleData, which builds the same
        // viewUrl + articleId + "/" + token shape from the server response.
        if (from != "first_comment" && from != "second_comment" && from != "PraiseMessageListActivity") {
            findViewById<DWebView>(R.id.web_view).loadUrl("${article?.viewUrl}${article?.articleId}/${DataUtils.getUserData()?.token}")
        }
    }

    override fun initListeners() {
        setOnClickListeners(send_comment_tv, bottom_comment_tv, follow_bt, share_iv, back_iv, bottom_zan_tv, bottom_share_tv, comment_content_et)
        // With the comment field focused, the keyboard swaps the activity data row for the send
        // button. A keyboard opened from anywhere else hides the whole bottom bar, and hiding the
        // keyboard restores all three views.
        SoftKeyBoardListener(this).setListener(this, object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
            override fun keyBoardShow(height: Int) {
                if (findViewById<EditText>(R.id.comment_content_et).isFocused) {
                    activity_data_ll.visibility = View.GONE
                    send_comment_tv.visibility = View.VISIBLE
                } else {
                    bottom_ll.visibility = View.GONE
                }
            }

            override fun keyBoardHide(height: Int) {
                activity_data_ll.visibility = View.VISIBLE
                send_comment_tv.visibility = View.GONE
                bottom_ll.visibility = View.VISIBLE
            }
        })
    }

    override fun handleClick(v: View) {
        // Both share entries lead to shareWebPage.
        when (v) {
            send_comment_tv -> sendComment()
            bottom_comment_tv -> scrollToDiscussList()
            bottom_zan_tv -> articlePraise()
            bottom_share_tv -> shareWebPage()
            follow_bt -> saveFollowInfo()
            share_iv -> shareWebPage()
            back_iv -> finish()
        }
    }

    @JavascriptInterface
    fun getArticleInfo(json: Any, handler: CompletionHandler<String>) {
        handler.complete(articleJson)
    }

    /**
     * Asks the page's sharePage handler for share data as JSON and parses it into a ShareEntity.
     * Picking SHARE_MEDIA.LINE copies webUrl to the clipboard instead of sharing. Any other
     * platform first records the share on the server, then shares with null title, describe and
     * picUrl replaced by "". The dialog is dismissed from the success callback, and an error
     * message is toasted otherwise. The dialog is kept in a field so that these lambdas can
     * dismiss it.
     */
    private fun shareWebPage() {
        val token = object : TypeToken<ShareEntity>() {}.type
        findViewById<DWebView>(R.id.web_view).callHandler("sharePage", OnReturnValue<String?> { data ->
            val shareEntity: ShareEntity = Gson().fromJson(data, token)
            dialog = DialogUtils.shareBottomDialog(this@ArticleDetailsActivity) {
                if (it == SHARE_MEDIA.LINE) {
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.primaryClip = ClipData.newPlainText(null, shareEntity.webUrl)
                    showToast("文章链接已复制到粘贴板")
                    dialog?.dismiss()
                } else {
                    saveShareInfo()
                    ShareUtil.shareWebPage(this@ArticleDetailsActivity, shareEntity.title
                            ?: "", shareEntity.describe
                            ?: "", shareEntity.webUrl, shareEntity.picUrl
                            ?: "", it, {
                        dialog?.dismiss()
                    }, { msg -> showToast(msg) })
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is passed to the share SDK first so that its share callbacks still fire.
        UMShareAPI.get(this@ArticleDetailsActivity).onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE && resultCode == Activity.RESULT_OK) {
            // A missing extra sends "" to removeDiscuss.
            val discussId = data?.getStringExtra("discussId") ?: ""
            findViewById<DWebView>(R.id.web_view).callHandler("removeDiscuss", arrayOf(discussId), OnReturnValue<String?> {
                showToast(getString(R.string.delete_success))
            })
        }
    }

    /**
     * Only an empty field is rejected locally, so text made only of spaces is still posted.
     */
    private fun sendComment() {
        val content = comment_content_et.text.toString()
        if (content.isEmpty()) {
            showToast("请输入评论内容")
            return
        }
        http {
            url = "https://api.example/discuss/saveDiscussInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("sourceId", articleId)
                    .add("content", content)
                    .add("toUserId", toUserId)
                    .build()
            success = {
                commentData = Gson().fromJson<RequestBean<CommentData>>(it, object : TypeToken<RequestBean<CommentData>>() {}.type).data ?: CommentData()
                showToast(getString(R.string.comment_success))
                hideInput()
                bottom_comment_tv.text = commentData.count.toString()
                comment_content_et.setText("")
                if (!isComment)
                    appendComment()
                isComment = false
            }
            fail = { showToast(it) }
        }
    }

    /**
     * The response "data" field is read as a string and parsed again as JSON, so a missing field
     * or a missing praiseNum throws JSONException. praiseNum is shown as received, without the
     * formatToNumber used in getArticleData. The selected state is flipped locally and stays
     * correct only while isPraised matches the server.
     */
    private fun articlePraise() {
        http {
            url = "https://api.example/article/praiseArticle"
            token = DataUtils.getUserData()?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                    .add("articleId", articleId)
                    .build()
            success = {
                val json = JSONObject(it)
                val jsonObject = JSONObject(json.getString("data"))
                val praiseNum = jsonObject.getString("praiseNum")
                bottom_zan_tv.text = praiseNum
                bottom_zan_tv.isSelected = !isPraised
                isPraised = !isPraised
            }
            fail = { showToast(it) }
        }
    }

    private fun showInput(editText: EditText) {
        // Focus and the keyboard request are posted to the UI thread, so this can be called from
        // any thread.
        runOnUiThread {
            editText.requestFocus()
            val imm: InputMethodManager =
                    getSystemService(
                            INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    private fun hideInput() {
        val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the decor view exists, and then nothing is hidden.
        val view: View? = window.peekDecorView()
        if (view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    //添加评论后回调(追加评论)
    private fun appendComment() {
        val json = Gson().toJson(commentData)
        // Sends the Gson JSON of commentData to the page handler; its return value is ignored.
        findViewById<DWebView>(R.id.web_view).callHandler("appendComment", arrayOf(json), OnReturnValue<Unit> { })
    }

    //js获取到更多后调用
    @JavascriptInterface
    fun getMoreInfo(msg: Any, handler: CompletionHandler<String>) {
        // msg is expected to be one comment's JSON. Its discussId is passed as both SOURCE_ID and
        // discussId. The screen opens for a result with CODE so that a deletion comes back through
        // onActivityResult. The handler is never completed.
        val json = msg.toString()
        val commentType = object : TypeToken<Comment>() {}.type
        val comment: Comment = Gson().fromJson(json, commentType)
        val intent = Intent(this, SecondCommentActivity::class.java)
        intent.putExtra(SOURCE_ID, comment.discussId)
        intent.putExtra("discussId", comment.discussId)
        intent.putExtra("isHigh", "no")
        startActivityForResult(intent, CODE)
    }

    @JavascriptInterface
    fun showToast(msg: Any, handler: CompletionHandler<String>) {
        showToast("${msg}")
        handler.complete()
    }

    @JavascriptInterface
    fun showNativeDialog(msg: Any, handler: CompletionHandler<String>) {
        // Both "content" and "title" are required or JSONException is thrown; the page receives
        // "cancel" or "ok" depending on the button pressed.
        val json = JSONObject(msg.toString())
        val content = json.getString("content")
        val title = json.getString("title")
        DialogUtils.showNativeDialog(this, content, title, { handler.complete("cancel") }, { handler.complete("ok") })
    }

    @JavascriptInterface
    fun contactMeBack(msg: Any, handler: CompletionHandler<String>) {
        // Reads "userId" from the page JSON and opens the business card screen for it.
        val json = JSONObject(msg.toString())
        val userId = json.getString("userId")
        startActivity(Intent(this, BusinessCardActivity::class.java).putExtra("userId", userId))
    }

    @JavascriptInterface
    fun showUserInfo(msg: Any, handler: CompletionHandler<String>) {
        // Same "userId" input, passed on under the extra name "user_id".
        val json = JSONObject(msg.toString())
        val userId = json.getString("userId")
        val intent = Intent(this, PersonalInformationActivity::class.java)
        intent.putExtra("user_id", userId)
        startActivity(intent)
    }


    private val onKeyEvent = object : View.OnKeyListener {
        // Acts only on ACTION_DOWN of the back key. Web history is walked first and consumes the
        // event. When there is no history, onBackPressed is called and false is returned.
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if ((v as WebView).canGoBack()) {
                        v.goBack()
                        return true
                    } else
                        onBackPressed()
                }
            }
            return false
        }
    }

    private fun scrollToDiscussList() {
        findViewById<DWebView>(R.id.web_view).callHandler("scrollToDiscussList", OnReturnValue<Any> { })
    }

    inner class MyWebChromeClient : WebChromeClient() {
        /**
         * Hidden at 100; at any lower value the bar is shown again and updated, so a new
         * navigation brings it back.
         */
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                load_pb.visibility = View.GONE//加载完毕进度条消失
            } else {
                if (load_pb.visibility == View.GONE)//开始加载时候显示进度条
                    load_pb.visibility = View.VISIBLE
                load_pb.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private val webViewClient: WebViewClient = object : WebViewClient() {
        // mailto links go to ACTION_SENDTO and tel links to the dialer. On API 21 and up, http(s)
        // links on the current page's host stay in this view, and all others go to ACTION_VIEW. A
        // missing handling app is ignored. Returning true means the WebView never navigates on its
        // own, so in-view loading only happens through the explicit loadUrl calls.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            if (request.url.toString().startsWith("mailto")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(request.url.toString())
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (request.url.toString().startsWith("tel")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (isArticleHost(view, request.url)) {
                    view.loadUrl(request.url.toString())
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, request.url))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            } else {
                view.loadUrl(request.toString())
            }
            return true
        }
    }

    /**
     * The scheme is lowercased and host case is ignored. A link with scheme "HTTPS" and host
     * "News.Host" matches a current page on "news.host", giving true. An ftp link, or a view with
     * no URL yet, gives false, so that link is sent outside the app.
     */
    private fun isArticleHost(view: WebView, url: Uri): Boolean {
        val scheme = url.scheme?.toLowerCase() ?: return false
        if (scheme != "http" && scheme != "https") return false
        val currentHost = view.url?.let { Uri.parse(it).host } ?: return false
        return currentHost.equals(url.host, ignoreCase = true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share SDK and destroys the web view after the base teardown.
        UMShareAPI.get(this@ArticleDetailsActivity).release()
        findViewById<DWebView>(R.id.web_view).destroy()
    }

    private fun getArticleData() {
        http {
            url = "https://api.example/article/getArticleUserData"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("articleId", articleId)
                    .build()
            success = {
                val aboutArticle: AboutArticle? = Gson().fromJson<RequestBean<AboutArticle>>(it, object : TypeToken<RequestBean<AboutArticle>>() {}.type).data
                bottom_ll.visibility = View.VISIBLE
                (aboutArticle?.discussNum ?: 0).formatToNumber().apply {
                    findViewById<TextView>(R.id.bottom_comment_tv).text = this
                }
                (aboutArticle?.praiseNum ?: 0).formatToNumber().apply {
                    findViewById<TextView>(R.id.bottom_zan_tv).text = this
                }
                (aboutArticle?.shareNum ?: 0).formatToNumber().apply {
                    findViewById<TextView>(R.id.bottom_share_tv).text = this
                }
                findViewById<TextView>(R.id.bottom_zan_tv).isSelected = aboutArticle?.praise ?: false
                isPraised = aboutArticle?.praise ?: false
                if (aboutArticle?.card?.isFollowed == 0 && aboutArticle.card?.userId != DataUtils.getUserData()?.userId) {
                    follow_bt.visibility = View.VISIBLE
                }
                article?.userId = aboutArticle?.userId
                authorId = aboutArticle?.userId ?: ""
                if (from == "first_comment" || from == "second_comment" || from == "PraiseMessageListActivity") {
                    findViewById<TextView>(R.id.user_name_tv).text = aboutArticle?.userName
                    findViewById<DWebView>(R.id.web_view).loadUrl("${aboutArticle?.viewUrl}${aboutArticle?.articleId}/${DataUtils.getUserData()?.token}")
                    from = ""
                }
            }
            fail = {
                showToast(it)
            }
        }
    }

    private fun saveFollowInfo() {
        // Posts authorId, which is empty until getArticleData has succeeded.
        http {
            url = "https://api.example/follow/saveFollowInfo"
            token = DataUtils.getUserData()?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                    .add("toId", authorId)
                    .build()
            success = {
                val bean = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                showToast(bean.msg)
                if (bean.isSuccess) {
                    follow_bt.visibility = View.GONE
                    article?.card?.isFollowed = 1
                    showToast(getString(R.string.follow_succese))
                }
            }
            fail = {
                showToast(it)
            }
        }
    }

    private fun saveShareInfo() {
        // Records a share and has no success callback, so the response is ignored and only
        // failures are toasted.
        http {
            url = "https://api.example/article/shareArticle"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("articleId", articleId)
                    .build()
            fail = {
                showToast(it)
            }
        }
    }
}
