/*
 * Shows one news article whose summary arrives as a DynamicEntity in the launching intent. On
 * every onResume it posts the articleId to the detail service, renders the returned HTML in the
 * WebView and fills the title, company, type, date and follow button. The activity's isFollow
 * field holds the follow state: the detail response sets it, and each follow or unfollow request
 * that succeeds flips it. Links tapped in the page are handed to mail, the dialer or
 * WebViewActivity. Sharing goes through the Umeng share dialog, and Umeng also receives
 * onActivityResult and onDestroy.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.Base64
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.ShareUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.LoginActivity
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.companyIdList
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.modle.DynamicEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_dynamic_details.*

import okhttp3.FormBody

class DynamicDetailsActivity : BaseActivity<BasePresenter>() {
    private val TAG = "DynamicDetailsActivity"
    /**
     * Copied from the entity in initData and empty when the entity or its companyId is null; used
     * as the follow parameter, the profile extra and the stateFlag header value.
     */
    private var companyId = ""
    private var bottomDialog: Dialog? = null

    /**
     * Null when the intent lacks the "DynamicEntity" extra; then sharing does nothing and the
     * detail request sends an empty articleId.
     */
    private var dynamicEntity: DynamicEntity? = null
    override fun initData() {
        dynamicEntity = intent.getParcelableExtra("DynamicEntity")
        companyId = dynamicEntity?.companyId.orEmpty()
    }
    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun initView() {
        setTitleBarText(getString(R.string.article_details))
        web_view.isHorizontalScrollBarEnabled = false//去除水平滚动条
        web_view.isVerticalScrollBarEnabled = false//去除竖直滚动条
        web_view.settings.javaScriptEnabled = true// 打开JavaScript
        web_view.settings.javaScriptCanOpenWindowsAutomatically = true;
        web_view.settings.builtInZoomControls = true;// 打开WEB缩放
        web_view.settings.displayZoomControls = false
        web_view.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.settings.loadWithOverviewMode = true//自适应屏幕
        web_view.settings.useWideViewPort = true//将图片调整到适合webview的大小
        // Registers the activity itself as "WebViewJavascriptBridge"; test() is its only
        // @JavascriptInterface method, so that is all page scripts can call.
        web_view.addJavascriptInterface(this, "WebViewJavascriptBridge")
        web_view.setWebViewClient(webViewClient)
        web_view.setOnKeyListener(onKeyEvent)

        setTitleBarRightDrawable(R.drawable.ic_share)
        setTitleBarColor(R.color.them_color)
    }

    override fun initListeners() {
        setTitleBarRightClick {
            bottomDialog = DialogUtils.shareBottomDialog(this) { platform: SHARE_MEDIA ->
                dynamicEntity?.let {
                    // Elvis binds tighter than >, so null pics gives -1 > 0, false, and an empty
                    // URL; a list of 3 pictures gives 3 > 0 and the first picture's URL.
                    val imgUrl = if (it.pics?.size ?: -1 > 0) it.pics?.get(0).orEmpty() else ""
                    // The first callback dismisses the share dialog and the second reports an
                    // internal share error.
                    ShareUtil.shareWebPage(this@DynamicDetailsActivity, it.bigTitle, it.description.orEmpty(), it.shareUrl, imgUrl, platform,{
                        bottomDialog?.dismiss()
                    },{ showToast("分享出现内部错误，请联系管理员") })
                }
            }
        }
        setOnClickListeners(follow_bt, company_name_tv)
    }
    /**
     * Last known follow state, written by the detail response and by refreshFollowButton; tapping
     * follow_bt requests its opposite.
     */
    private var isFollow = false
    override fun handleClick(v: View) {
        when (v) {
            follow_bt -> {
                if (isLogin()) {
                    // For example, isFollow true sends requestFollow(false), which calls the
                    // unFollow endpoint.
                    requestFollow(!isFollow)
                } else {
                    showToast(getString(R.string.please_login))
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            company_name_tv -> {
                val intent = Intent(this, CompanyProfileDetailActivity::class.java)
                // Falls back to an empty token when no user data is stored.
                intent.putExtra("companyId", companyId).putExtra("token", DataUtils.getUserData()?.token ?: "")
                startActivity(intent)
            }
        }
    }

    private fun requestDynamicDetail(articleId: String) {
        val userData = DataUtils.getUserData()
        val tokenHeaders = mutableListOf<Pair<String, String>>()
        // The token header is always added, holding an empty string when there is no user data.
        tokenHeaders.add("token" to (userData?.token ?: ""))
        // The stateFlag header goes out only when companyId is non-empty and already in
        // companyIdList. A successful load adds it to that list, so the first load for a
        // company omits the header and later reloads, e.g. from onResume, send it.
        if (!companyIdList.firstOrNull { it == companyId }.isNullOrEmpty()){
            tokenHeaders.add("stateFlag" to companyId)
        }
        http {
            url = "https://service.example/trends/trendsArticleDetail"
            headers.addAll(tokenHeaders)
            parameterBody = FormBody.Builder().add("articleId", articleId).build()
            // The content HTML is base64-encoded before loadData so characters such as # or % in
            // it are not read as URL syntax; null content loads an empty page and a missing
            // isFollow counts as not followed.
            success = {
                val bean = Gson().fromJson<RequestBean<DynamicEntity>>(it, object : TypeToken<RequestBean<DynamicEntity>>() {}.type)
                val html = bean.data?.content
                isFollow = bean.data?.isFollow ?: false
                web_view.loadData(Base64.encodeToString(html.orEmpty().toByteArray(), Base64.NO_PADDING), "text/html; charset=UTF-8", "base64")
                bean.data?.let { data ->
                    data.showDynamicData()
                }
                companyIdList.add(companyId)
            }
            // Shows the server's message, or a generic error text when it is null.
            fail = { showToast(it ?: "请求错误") }
        }
    }

    /**
     * An extension on DynamicEntity, so bigTitle, companyName, entryName, createDate and
     * isFollow resolve on the entity, while the views come from the activity.
     */
    private fun DynamicEntity.showDynamicData() {
        title_name_tv.text = bigTitle
        // Inside run, text and background belong to the button, and isFollow resolves to the
        // entity's field because the extension receiver comes before the activity's.
        findViewById<TextView>(R.id.follow_bt).run {
            // Same styling as refreshFollowButton but with no toast; the success handler has
            // already copied this value into the activity's isFollow.
            if (isFollow) {
                text = getString(R.string.focused)
                this@DynamicDetailsActivity.findViewById<TextView>(R.id.follow_bt).setTextColor(ContextCompat.getColor(this@DynamicDetailsActivity, R.color.text_color_gray))
                background = ContextCompat.getDrawable(this@DynamicDetailsActivity, R.drawable.bg_gray_border_shape)
            } else {
                text = getString(R.string.attention)
                this@DynamicDetailsActivity.findViewById<TextView>(R.id.follow_bt).setTextColor(ContextCompat.getColor(this@DynamicDetailsActivity, R.color.red))
                background = ContextCompat.getDrawable(this@DynamicDetailsActivity, R.drawable.bg_red_border_shape)
            }
        }
        company_name_tv.text = companyName
        type_name_tv.text = entryName
        // createDate is a long timestamp that TimeUtil turns into display text.
        create_time_tv.text = TimeUtil.longTimeToStringTime(createDate)
    }
    private fun requestFollow(follow: Boolean) {
        // follow true posts to addFollow and false to unFollow; both send only companyId and the
        // user token.
        val followUrl = if (follow) "https://service.example/follow/addFollow" else "https://service.example/follow/unFollow"
        val userData = DataUtils.getUserData()
        http {
            url = followUrl
            token = userData?.token
            parameterBody = FormBody.Builder().add("companyId", companyId).build()
            // The button and isFollow change only after the server succeeds, so a failed request
            // leaves the old state shown.
            success = {
                refreshFollowButton(follow)
            }
            fail = { showToast(it ?: "请求错误") }
        }
    }

    /**
     * The parameter shadows the field of the same name, hence the explicit this.isFollow.
     */
    private fun refreshFollowButton(isFollow: Boolean) {
        if (isFollow) {
            showToast(getString(R.string.follow_succese))
            this.isFollow = true
            findViewById<TextView>(R.id.follow_bt).text = getString(R.string.focused)
            findViewById<TextView>(R.id.follow_bt).setTextColor(ContextCompat.getColor(this, R.color.text_color_gray))
            findViewById<TextView>(R.id.follow_bt).background = ContextCompat.getDrawable(this, R.drawable.bg_gray_border_shape)
        } else {
            this.isFollow = false
            showToast(getString(R.string.unfollowed))
            findViewById<TextView>(R.id.follow_bt).text = getString(R.string.attention)
            findViewById<TextView>(R.id.follow_bt).setTextColor(ContextCompat.getColor(this, R.color.red))
            findViewById<TextView>(R.id.follow_bt).background = ContextCompat.getDrawable(this, R.drawable.bg_red_border_shape)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the follow state after returning from login or the
        // company profile, and on later loads sends the stateFlag header.
        requestDynamicDetail(dynamicEntity?.articleId.orEmpty())
    }

    /**
     * Shows a loading dialog when a page starts and dismisses it when it finishes, skipping both
     * while the activity is finishing.
     */
    private val webViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            if (!isFinishing)
                showLoadingDialog()
            log(TAG, "webview start")
        }

        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            when {
                request.url.toString().startsWith("mailto") -> {
                    val intent = Intent(Intent.ACTION_SENDTO)
                    intent.data = Uri.parse(request.url.toString())
                    startActivity(intent)
                }
                request.url.toString().startsWith("tel") -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(request.url.toString()))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                else -> {
                    val intent = Intent(this@DynamicDetailsActivity, WebViewActivity::class.java)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        intent.putExtra("webUrl", request.url.toString().replace("https://", "").replace("http://", ""))
                    } else {
                        intent.putExtra("webUrl", request.toString().replace("https://", "").replace("http://", ""))
                    }
                    startActivity(intent)
                }
            }
            log(TAG, "webview load" + request.url)
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            if (!isFinishing)
                dismissLoadingDialog()
            log(TAG, "webview loaded")
        }
    }

    /**
     * Handles only a back key press: it steps back through the WebView history and consumes the
     * key; with no history it calls onBackPressed and returns false. Every other key is left
     * unhandled.
     */
    private val onKeyEvent = View.OnKeyListener { view, keyCode, event ->
        val action = event.action
        val webView = view as WebView
        if (action == KeyEvent.ACTION_DOWN) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                if (webView.canGoBack()) {
                    webView.goBack()
                    return@OnKeyListener true
                } else {
                    onBackPressed()
                }
                return@OnKeyListener false
            }
        }
        false
    }

    /**
     * Empty method; it is the only one page JavaScript can reach through the bridge.
     */
    @JavascriptInterface
    fun test() {}

    /*--------------------------------------------------------友盟分享------------------------------------------------*/
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result on to Umeng so share callbacks reach the listeners given to ShareUtil.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
    override fun onDestroy() {
        super.onDestroy()
        // Frees the Umeng share resources held for this activity.
        UMShareAPI.get(this).release()
    }

    override fun getLayoutId(): Int = R.layout.activity_dynamic_details
}
