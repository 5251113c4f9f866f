/*
 * Shows the signed-in user's own articles in a pull-to-refresh list that loads more pages as the
 * user scrolls, and lets the user open or delete each article. A refresh asks the server for
 * articles before the current time. Each later page sends the createDate of the last loaded
 * article, kept in lastTime, as the cursor. Every response fills the same data list that the
 * adapter shows, and a delete removes from that list only after the server reports success. userId
 * is read in initData, and an empty string is sent if it is null.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.CreateArticleActivity
import com.dorromex.qiyeforandroid.circle.activity.MyArticleDetailsActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.personal.adapter.MyArticleAdapter
import kotlinx.android.synthetic.main.activity_my_article.*
import okhttp3.FormBody
import java.util.Calendar

class MyArticleActivity : BaseActivity<BasePresenter>() {

    var userId: String? = null
    /**
     * Shared list backing the adapter; the success handlers change it in place and then notify the
     * view.
     */
    private var data = ArrayList<Article>()
    private lateinit var articleAdapter: MyArticleAdapter
    var page= 1
    /**
     * Cursor for the next page: the createDate of the last article received, or 0 until a
     * non-empty page arrives.
     */
    private var lastTime=0L
    override fun initData() {
        userId = DataUtils.getUserData()?.userId
    }

    override fun initWidgets() {
        setTitleBarTextResource(R.string.my_article)

        my_article_arv.layoutManager = LinearLayoutManager(this)
        // When the list is empty, the empty view offers a prompt that opens CreateArticleActivity.
        my_article_arv.setEmptyView(true,R.string.add_article) {
            startActivity(Intent(this,CreateArticleActivity::class.java))
        }
        articleAdapter = MyArticleAdapter(data)
        my_article_arv.adapter = articleAdapter
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The custom divider drawable is applied only if the resource resolves; otherwise the
        // decoration keeps its default.
        ContextCompat.getDrawable(this, R.drawable.line_shape)
            ?.let { dividerItemDecoration.setDrawable(it) }
        my_article_arv.addItemDecoration(dividerItemDecoration)
        my_article_srl.setColorSchemeResources(R.color.blue_default)
    }

    override fun initListeners() {
        articleAdapter.onArticleClickListener = object : MyArticleAdapter.OnArticleClickListener {
            override fun onDelete(article: Article) {
                deleteConfirm(article)
            }

            override fun onShowArticleDetail(article: Article) {
                // Passes the article id and "from" = "owner" as extras.
                startActivity(Intent(this@MyArticleActivity, MyArticleDetailsActivity::class.java).apply {
                    putExtra("articleId", article.articleId)
                    putExtra("from", "owner")
                })
            }
        }
        my_article_srl.setOnRefreshListener {
        loadFirstData()
        }
        // Load-more requests articles older than lastTime with isRefresh false, so the loaded
        // items are kept and the new ones are appended.
        my_article_arv.setOnLoadMoreListener {
            page++
            requestArticle(false,lastTime)
        }
    }


    /**
     * Shows the spinner and queries from the current time with isRefresh true, so the old items
     * are cleared only once a response arrives.
     */
    override fun loadFirstData() {
        super.loadFirstData()
        page = 1
        my_article_srl.isRefreshing = true
        requestArticle(true,getTime())
    }

    override fun handleClick(v: View) {
    }

    override fun initView() {}

    override fun onUserLogin() {
        loadFirstData()
    }

    /**
     * Requests up to 10 articles older than queryTime for this user.
     */
    private fun requestArticle(isRefresh: Boolean,queryTime:Long) {
        http {
            url = "https://api.example/article/findUserArticleList"
            token = DataUtils.getUserData()?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                .add("userId", userId ?: "")
                .add("queryTime",queryTime.toString())
                .add("pageSize","10")
                .build()
            // If data is null, the list is left as it was. lastTime moves only on a non-empty
            // page, so an empty page keeps the old cursor. hasNextPage is true only for a full
            // page: 10 items means more may follow, while 7 items ends paging.
            success = {
                my_article_srl.isRefreshing = false
                val requestBean = Gson().fromJson<RequestBean<List<Article>>>(it, object : TypeToken<RequestBean<List<Article>>>() {}.type)
                val articles = requestBean.data
                if (articles != null) {
                    if (isRefresh)
                        data.clear()
                    data.addAll(articles)
                }
                if (articles != null)
                    if (articles.isNotEmpty())
                        lastTime= articles.last().createDate?:0
                my_article_arv.adapter?.notifyDataSetChanged()
                my_article_arv.hasNextPage(articles != null && articles.size >= 10)
            }
            // On failure the spinner stops and the current items stay in place.
            fail = {
                my_article_srl.isRefreshing = false
                showToast(it)
            }
        }
    }

    /**
     * Cancel only closes the dialog; Confirm calls deleteArticle.
     */
    fun deleteConfirm(article: Article) {
        AlertDialog.Builder(this)
            .setMessage(resources.getString(R.string.delete_article_msg))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                deleteArticle(article)
            }
            .show()
    }

    private fun deleteArticle(article: Article) {
        http {
            // The loading dialog shows before the request starts and is dismissed in both success
            // and fail.
            showLoadingDialog()
            url = "https://api.example/article/deleteArticleById"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                .add("articleId", article.articleId)
                .build()
            success = {
                dismissLoadingDialog()
                val requestBean = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                showToast(requestBean.msg)
                if (requestBean.isSuccess) {
                    // The index is read before the article is removed, because indexOf would
                    // return -1 after the removal.
                    my_article_arv.adapter?.notifyItemRemoved(data.indexOf(article))
                    data.remove(article)
                }
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }
    /**
     * Returns the current time in milliseconds. The clear() call happens after the value is read,
     * so it does not change the result.
     */
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        val timeInMillis = calendar.timeInMillis
        calendar.clear()
        return timeInMillis
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_article
    }
}
