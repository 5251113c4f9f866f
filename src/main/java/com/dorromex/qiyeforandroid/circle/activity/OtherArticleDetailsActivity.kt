/*
 * Shows an article page inside a DSBridge WebView, with a native bar underneath for commenting,
 * praising, sharing and following the author. initView copies the intent extras into articleId,
 * article and from, and initData reads them to set up the WebView and load the page, so the extras
 * have to be read first. When from names one of three message sources, the page is not loaded in
 * initData; getArticleData, which runs on every onResume, loads it from server values instead.
 * Page script calls the annotated methods below, while native code drives the page through
 * callHandler with sharePage, appendComment, removeDiscuss and scrollToDiscussList.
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
import wendu.dsbridge.OnReturnValue

class OtherArticleDetailsActivity : BaseActivity<BasePresenter>() {

    /**
     * Sent as the article or source id by the comment, praise, data and share requests; it stays
     * empty if neither id extra is present.
     */
    private var articleId: String = ""

    /**
     * Handed back to page script unchanged by getArticleInfo.
     */
    private var articleJson:String = ""

    private var article: Article? = null

    /**
     * Set only in the success callback of sendComment, before appendComment serializes it, so
     * appendComment never reads it uninitialized.
     */
    private lateinit var commentData:CommentData

    /**
     * Sent as the toUserId form field with every new comment.
     */
    private var toUserId:String = ""

    /**
     * Filled from getArticleData; a follow tap before that response arrives sends an empty toId.
     */
    private var authorId:String = ""

    /**
     * While true, a successful comment is not appended to the page; every successful send resets
     * it to false.
     */
    private var isComment:Boolean = false

    /**
     * Kept in a field so the share callbacks, which run after the dialog is built, can dismiss it.
     */
    private var dialog:Dialog? = null

    /**
     * Mirrors the server's praise flag from getArticleData; articlePraise flips it after each
     * successful request.
     */
    private var isPraised:Boolean = false

    private var from: String = ""

    /**
     * Host of the last page passed to loadArticlePage; the WebViewClient keeps only http(s) links
     * on this host inside the view.
     */
    private var pageHost: String? = null

    /**
     * Intent extra keys, plus the request code used to open SecondCommentActivity and to recognise
     * its result.
     */
    companion object{
        const val EK_ARTICLE_ID = "articleId"
        const val ARTICLE_ENTITY = "article_entity"
        const val EK_PAGE_FROM = "from"
        const val CODE = 101
    }

    override fun shouldWrapWithTitleBar(): Boolean  = false

    override fun getLayoutId(): Int = R.layout.activity_article_details

    /**
     * ARTICLE_ENTITY is read after EK_ARTICLE_ID, so when both are present the entity's id
     * overwrites the plain one, and an entity without an id leaves articleId empty.
     */
    override fun initView() {
        if (intent.hasExtra(EK_ARTICLE_ID)){
            articleId = intent.getStringExtra(EK_ARTICLE_ID)
        }
        if (intent.hasExtra(ARTICLE_ENTITY)){
            article = intent.getParcelableExtra(ARTICLE_ENTITY)
            articleId = article?.articleId?:""
        }
        if (intent.hasExtra(EK_PAGE_FROM)){
            from = intent.getStringExtra(EK_PAGE_FROM)
        }
    }

    /**
     * Refreshes the counters and praise state each time the screen comes back, for example after
     * returning from SecondCommentActivity.
     */
    override fun onResume() {
        super.onResume()
        getArticleData()
    }


    @SuppressLint("SetJavaScriptEnabled")
    override fun initData() {
        user_name_tv.text = article?.card?.userName
        // The application cache lives under the app's private files directory.
        var cachePath = filesDir.absolutePath + "/webcache"

        web_view.isHorizontalScrollBarEnabled = false//水平不显示小方块
        web_view.isVerticalScrollBarEnabled = false; //垂直不显示小方块

        val webSettings = web_view.settings
        //支持Javascript
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically=true
        // 设置可以支持缩放
        webSettings.builtInZoomControls = true
        // 设置出现缩放工具是否使用显示
        webSettings.displayZoomControls = false

        // Single-column layout, overview mode and a wide viewport together fit the page to the
        // screen width.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.setAppCachePath(cachePath)//设置应用缓存路径
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        web_view.addJavascriptInterface(this,null)
        // Registering with DSBridge and no namespace makes the annotated methods below callable by
        // their plain names from the page.
        web_view.addJavascriptObject(this, null)
        web_view?.webViewClient = webViewClient
        web_view.webChromeClient = MyWebChromeClient()
        web_view.setOnKeyListener(onKeyEvent)
        // For these three sources the passed article is not used to build the URL; getArticleData
        // loads the page from the server response instead.
        if (from != "first_comment" && from != "second_comment" && from != "PraiseMessageListActivity"){
            loadArticlePage("${article?.viewUrl}${article?.articleId}/${DataUtils.userData?.token}")
        }


    }

    /**
     * Records the host before loading, so later link clicks are compared against the page that was
     * opened.
     */
    private fun loadArticlePage(pageUrl: String) {
        pageHost = Uri.parse(pageUrl).host
        web_view.loadUrl(pageUrl)
    }

    /**
     * Returns true in every branch, so the WebView never follows a link by itself; each branch
     * decides where the link goes.
     */
    private val webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest
        ): Boolean {
            if (request.url.toString().startsWith("mailto")) {
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse(request.url.toString())
                // When no app can handle the intent, the exception is swallowed and the tap does
                // nothing.
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else if (request.url.toString().startsWith("tel")) {
                val intent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse(request.url.toString())
                )
                // Dialling is started in a new task, separate from this screen's task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                try { startActivity(intent) } catch (e: ActivityNotFoundException) { }
            } else {
                val target = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.url.toString()
                } else {
                    request.toString()
                }
                val targetUri = Uri.parse(target)
                val scheme = targetUri.scheme?.toLowerCase()
                if ((scheme == "http" || scheme == "https") && targetUri.host != null
                    && targetUri.host.equals(pageHost, ignoreCase = true)) {
                    view.loadUrl(target)
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, targetUri))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
            }
            return true
        }
    }

    /**
     * Hides the load bar at 100 percent; below that it makes the bar visible again if needed and
     * shows the current value.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(
            view: WebView,
            newProgress: Int
        ) {
            if (newProgress == 100) {
                load_pb.visibility = View.GONE
            } else {
                if (load_pb.visibility == View.GONE) {
                    load_pb.visibility = View.VISIBLE
                }
                load_pb.progress = newProgress
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    /**
     * On a back key press the WebView goes back in its own history first; only when there is none
     * does the activity's back handling run, and the event is then reported as unhandled.
     */
    private val onKeyEvent = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            val action = event.action
            val webView = v as WebView
            if (action == KeyEvent.ACTION_DOWN) {
                //点击回退键的操作 让WebView回退到上一级页面，或者直接结束当前页面
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (webView.canGoBack()) {
                        webView.goBack()
                        return true
                    }
                    onBackPressed()
                }
            }
            return false
        }
    }



    /**
     * The keyboard listener swaps the bottom area. With the comment box focused, the data row is
     * hidden and the send button shown; any other focus hides the whole bottom bar. Hiding the
     * keyboard restores all three views.
     */
    override fun initListeners() {
        setOnClickListeners(send_comment_tv,bottom_comment_tv,follow_bt,share_iv,back_iv,bottom_zan_tv,bottom_share_tv,comment_content_et)
        SoftKeyBoardListener(this).setListener(
            this,
            object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    if (comment_content_et.isFocused){
                        activity_data_ll.visibility = View.GONE
                        send_comment_tv.visibility = View.VISIBLE
                    }else{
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

    /**
     * The top share icon and the bottom share button lead to the same flow.
     */
    override fun handleClick(v: View) {
        when(v){
            send_comment_tv->{
                sendComment()
            }
            bottom_comment_tv->{
                scrollToDiscussList()
            }
            bottom_zan_tv->{
                articlePraise()
            }
            bottom_share_tv->{
                shareWebPage()
            }
            follow_bt->{
                saveFollowInfo()
            }
            share_iv->{
                shareWebPage()
            }
            back_iv->{
                finish()
            }
        }
    }

    /**
     * Lets page script fetch articleJson through the completion handler.
     */
    @JavascriptInterface
    fun getArticleInfo(o:Any,completionHandler: CompletionHandler<String>){
        completionHandler.complete(articleJson)
    }

    /**
     * Asks the page for its share data through the "sharePage" handler and parses the reply as a
     * ShareEntity. Choosing SHARE_MEDIA.LINE copies the page URL to the clipboard. Any other
     * platform first sends saveShareInfo and then calls ShareUtil, with null title, description
     * and picture replaced by empty strings.
     */
    private fun shareWebPage() {
        web_view.callHandler("sharePage", OnReturnValue<String> {
            val entity = Gson().fromJson<ShareEntity>(it,object : TypeToken<ShareEntity>(){}.type)
            dialog = DialogUtils.shareBottomDialog(this) {
                if (it == SHARE_MEDIA.LINE) {
                    val clipboardManager =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clipData = ClipData.newPlainText(
                        null,
                        entity.webUrl
                    )
                    clipboardManager.primaryClip = clipData
                    showToast("文章链接已复制到粘贴板")
                    dialog?.dismiss()
                } else {
                    saveShareInfo()
                    ShareUtil.shareWebPage(
                        this, entity.title?:"", entity.describe?:"", entity.webUrl,entity.picUrl?:"", it,
                        {
                            dialog?.dismiss()
                        }, {
                            showToast(it)
                        }
                    )
                }
            }

        })
    }

    /**
     * Results are forwarded to UMShareAPI so share callbacks can complete. A CODE result with
     * RESULT_OK carries the discussId of a deleted comment, which the page removes through
     * "removeDiscuss"; a missing id is passed as "".
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        if (requestCode == CODE && resultCode == Activity.RESULT_OK){
            var discussId:String? = data?.getStringExtra("discussId")

            web_view.callHandler("removeDiscuss", arrayOf(discussId?:""), OnReturnValue<String> {
                showToast(getString(R.string.delete_success))
            })
        }
    }


    /**
     * 发表评论
     */
    private fun sendComment() {
        var content = comment_content_et.text.toString()
        // Only a zero-length text is rejected here; text made only of spaces is still sent.
        if (content.isEmpty()){
            showToast("请输入评论内容")
            return
        }
        http {
            url = "https://app.example/discuss/saveDiscussInfo"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("sourceId", articleId)
                .add("content", content)
                .add("toUserId", toUserId)
                .build()
            // A response without data falls back to an empty CommentData. The comment counter then
            // shows the count returned by the server, and the new comment is appended to the page
            // unless isComment is set.
            success = {
                commentData = Gson().fromJson<RequestBean<CommentData>>(it,object : TypeToken<RequestBean<CommentData>>(){}.type).data?: CommentData()
                showToast(getString(R.string.comment_success))
                hideInput()
                bottom_comment_tv.text = commentData.count.toString()
                comment_content_et.setText("")
                if (!isComment){
                    appendComment()
                }
                isComment = false
            }
            fail = {
                showToast(it)
            }
        }
    }


    /**
     * Sends a praise request for the article. The selected state is flipped locally instead of
     * being read from the response, so it stays correct only while isPraised matches the server.
     */
    private fun articlePraise() {
        http {
            url = "https://app.example/article/praiseArticle"
            token = DataUtils.userData?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                .add("articleId", articleId)
                .build()
            // "data" is read as a string and parsed again. This works whether it arrives as a
            // nested object or as a string holding JSON, e.g. {"data":{"praiseNum":"5"}} shows 5.
            success = {
                val obj = JSONObject(it)
                val jsonStr = obj.getString("data")
                val jsonObj = JSONObject(jsonStr)
                val praiseNum = jsonObj.getString("praiseNum")
                bottom_zan_tv.text = praiseNum
                bottom_zan_tv.isSelected = !isPraised
                isPraised = !isPraised
            }
            fail = {
                showToast(it)
            }
        }
    }

    // 展示键盘
    private fun showInput(v: EditText) {
        // Focus and the keyboard request are posted to the UI thread, so this can be called from
        // any thread.
        runOnUiThread {
            v.requestFocus()
            val imm =
                getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT)
        }

    }

    /**
     * 隐藏软件盘
     */
    private fun hideInput() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null while the window has no decor view yet; in that case nothing
        // is hidden.
        val v = window.peekDecorView()// 一个窗口的最顶层View
        if (null != v) {
            inputMethodManager.hideSoftInputFromWindow(
                v.windowToken,
                0
            )
        }
    }


    /**
     * 添加评论
     */
    private fun appendComment() {
        // The whole CommentData is serialized to JSON and passed as the single argument; the
        // page's return value is ignored.
        val jsonComment = Gson().toJson(commentData)
        web_view.callHandler("appendComment", arrayOf(jsonComment), OnReturnValue<Any> {

        })
    }

    /**
     * msg is a JSON Comment. Its discussId is sent as both the sourceId and the discussId extra,
     * and the screen is opened with CODE so a deletion comes back through onActivityResult.
     */
    @JavascriptInterface
    fun getMoreInfo(msg: Any, completionHandler: CompletionHandler<String>){
        val comment = Gson().fromJson<Comment>(msg.toString(),object : TypeToken<Comment>(){}.type)
        startActivityForResult(Intent(this@OtherArticleDetailsActivity,SecondCommentActivity::class.java)
            .putExtra("sourceId", comment.discussId)
            .putExtra("discussId", comment.discussId)
            .putExtra("isHigh", "no"),CODE)
    }

    /**
     * Page-callable toast; it completes with no value so the page's call returns.
     */
    @JavascriptInterface
    fun showToast(msg:Any,completionHandler: CompletionHandler<String>){
        showToast(msg.toString())
        completionHandler.complete()
    }

    /**
     * msg must hold "content" and "title" keys, otherwise getString throws. The page receives
     * "cancel" or "ok" depending on which button is pressed.
     */
    @JavascriptInterface
    fun showNativeDialog(msg:Any,completionHandler: CompletionHandler<String>){
        val jsonObject = JSONObject(msg.toString())
        val content = jsonObject.getString("content")
        val title = jsonObject.getString("title")
        DialogUtils.showNativeDialog(
            this, content, title,
            {
                completionHandler.complete("cancel")
            },
            {
                completionHandler.complete("ok")
            })
    }

    /**
     * Opens the business card for the given user; that screen takes the id under the "userId" key.
     */
    @JavascriptInterface
    fun contactMeBack(msg:Any,completionHandler: CompletionHandler<String>){
        val jsonObject = JSONObject(msg.toString())
        val userId = jsonObject.getString("userId")
        startActivity(Intent(this,BusinessCardActivity::class.java).putExtra("userId",userId))
    }

    /**
     * Opens the profile screen, which takes the id under "user_id" rather than "userId".
     */
    @JavascriptInterface
    fun showUserInfo(msg:Any,completionHandler: CompletionHandler<String>){
        val jsonObject = JSONObject(msg.toString())
        val userId = jsonObject.getString("userId")
        startActivity(Intent(this,PersonalInformationActivity::class.java).putExtra("user_id",userId))
    }

    /**
     * 跳转到评论列表
     */
    private fun scrollToDiscussList() {
        // Asks the page to scroll to its comment list; the return value is ignored.
        web_view.callHandler("scrollToDiscussList",OnReturnValue<Any>{

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the share API and destroys the WebView together with the activity.
        UMShareAPI.get(this).release()
        web_view.destroy()
    }

    /**
     * Loads the counters, praise flag, follow state and author for the article. Missing data shows
     * zeros and not praised. For the three deferred sources it also loads the page once and clears
     * from, so later onResume calls only refresh the counters.
     */
    private fun getArticleData() {
        http {
            url = "https://app.example/article/getArticleUserData"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("articleId", articleId)
                .build()
            success = {
                val data = Gson().fromJson<RequestBean<AboutArticle>>(it,object : TypeToken<RequestBean<AboutArticle>>(){}.type).data
                bottom_ll.visibility = View.VISIBLE
                bottom_comment_tv.text = (data?.discussNum?:0).formatToNumber()
                bottom_zan_tv.text = (data?.praiseNum?:0).formatToNumber()
                bottom_share_tv.text = (data?.shareNum?:0).formatToNumber()
                bottom_zan_tv.isSelected = data?.praise?:false
                isPraised = data?.praise?:false
                if (data?.card?.isFollowed == 0 && data.card?.userId!=DataUtils.userData?.userId){
                    follow_bt.visibility = View.VISIBLE
                }
                article?.userId = data?.userId
                authorId = data?.userId?:""
                if (from == "first_comment"||from =="second_comment"||from == "PraiseMessageListActivity"){
                    user_name_tv.text = data?.userName
                    loadArticlePage("${data?.viewUrl}${data?.articleId}/${DataUtils.userData?.token}")
                    from = ""
                }

            }
            fail = {
                showToast(it)
            }
        }
    }

    /**
     * Follows authorId and always shows the server message; only on success is the button hidden
     * and the local card marked as followed.
     */
    private fun saveFollowInfo() {
        http {
            url = "https://app.example/follow/saveFollowInfo"
            token = DataUtils.userData?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                .add("toId", authorId)
                .build()
            success = {
                val bean = Gson().fromJson<RequestBean<Any>>(it,object : TypeToken<RequestBean<Any>>(){}.type)
                showToast(bean.msg)
                if (bean.isSuccess){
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


    /**
     * Records a share on the server; only a failure is reported to the user.
     */
    private fun saveShareInfo() {
        http {
            url = "https://app.example/article/shareArticle"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("articleId", articleId)
                .build()
            fail = {
                showToast(it)
            }
        }

    }


    /**
     * Reads the extras in the same order as initView, clears the WebView history and runs initData
     * again, which reloads the page. For deferred sources, the onResume that follows a new intent
     * loads it instead.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent!=null){
            if (intent.hasExtra(EK_ARTICLE_ID)){
                articleId = intent.getStringExtra(EK_ARTICLE_ID)
            }
            if (intent.hasExtra(ARTICLE_ENTITY)){
                article = intent.getParcelableExtra(ARTICLE_ENTITY)
                articleId = article?.articleId?:""
            }
            if (intent.hasExtra(EK_PAGE_FROM)){
                from = intent.getStringExtra(EK_PAGE_FROM)
            }
        }
        web_view.clearHistory()
        initData()
    }

}
