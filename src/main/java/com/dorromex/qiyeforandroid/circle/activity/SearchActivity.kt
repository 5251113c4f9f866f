/*
 * Searches articles by keyword with paged results shown in a list. A search-key press or a
 * pull-to-refresh resets the page to 1 and replaces the list, and load-more asks for the next page
 * and appends it. Every request posts the current edit-text contents with the page number and a
 * page size of 10. The response is parsed with Gson, and a full page turns load-more on. The
 * adapter shares the data list, so the list is changed in place and the adapter notified, and
 * tapping a row opens the article's details.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseActivity
import com.vallero.tiancheng_utils.view.ClearEditText
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.SearchListAdapter
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article

import okhttp3.FormBody

class SearchActivity : BaseActivity<BasePresenter>() {

    /**
     * Reread from the edit text on every request, so load-more uses whatever text is currently in
     * the field.
     */
    private var queryKey = ""
    /**
     * The same instance is given to the adapter; it must be mutated, not reassigned, for the list
     * to update.
     */
    private var data: MutableList<Article> = ArrayList()
    /**
     * One-based page number sent with each request.
     */
    private var page = 1
    override fun initWidgets() {
        findViewById<SwipeRefreshLayout>(R.id.search_list_srl)
                .setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
        findViewById<AutoRecyclerView>(R.id.search_list_rv).layoutManager = LinearLayoutManager(this)
        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The divider keeps its default look if this drawable does not resolve.
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_shape)
        drawable?.apply {
            divider.setDrawable(this)
        }
        findViewById<AutoRecyclerView>(R.id.search_list_rv).addItemDecoration(divider)
        // The tapped article is passed to the details screen under "article_entity".
        findViewById<AutoRecyclerView>(R.id.search_list_rv).adapter = SearchListAdapter(data) {
            startActivity(Intent(this, ArticleDetailsActivity::class.java)
                    .putExtra("article_entity", it))
        }
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<ImageView>(R.id.back_iv))
        findViewById<SwipeRefreshLayout>(R.id.search_list_srl).setOnRefreshListener {
            page = 1
            searchArticle(true)
        }
        findViewById<AutoRecyclerView>(R.id.search_list_rv).setOnLoadMoreListener {
            // The page counter moves forward before the request; refresh and a new search reset it
            // to 1, and a failed load-more moves it back.
            page++
            searchArticle(false)
        }
        // Only the search action is consumed; other editor actions return false and keep their
        // default handling.
        findViewById<ClearEditText>(R.id.search_et).setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                page = 1
                searchArticle(true)
                true
            } else
                false
        }
    }

    override fun handleClick(v: View) {
        when (v) {
            findViewById<ImageView>(R.id.back_iv) -> finish()
        }
    }

    private fun searchArticle(isRefresh: Boolean) {
        queryKey = findViewById<ClearEditText>(R.id.search_et).text.toString()
        // The refresh spinner is shown for load-more requests too, and both callbacks hide it.
        findViewById<SwipeRefreshLayout>(R.id.search_list_srl).isRefreshing = true
        http {
            setUrl("https://api.example/article/searchArticleList")
            setToken(DataUtils.getUserData()?.token)
            // For example, the third load-more sends queryKey, page "4" and pageSize "10".
            setParameterBody(FormBody.Builder()
                    .add("queryKey", queryKey)
                    .add("page", page.toString())
                    .add("pageSize", "10")
                    .build())
            setSuccess { string ->
                val articles = Gson().fromJson<RequestBean<List<Article>>>(string, object : TypeToken<RequestBean<List<Article>>>() {}.type).data
                // A full page of 10 enables further loading and 7 disables it; missing data counts
                // as 0.
                findViewById<AutoRecyclerView>(R.id.search_list_rv).hasNextPage((articles?.size ?: 0) >= 10)
                // isRefresh is true for a new search or refresh, which replaces the list. false appends
                // the next page.
                if (isRefresh)
                    data.clear()
                // Null data adds nothing, so a refresh that gets null leaves the list empty.
                data.addAll(articles ?: ArrayList())
                findViewById<SwipeRefreshLayout>(R.id.search_list_srl).isRefreshing = false
                findViewById<AutoRecyclerView>(R.id.search_list_rv).adapter?.notifyDataSetChanged()
            }
            setFail { msg ->
                findViewById<SwipeRefreshLayout>(R.id.search_list_srl).isRefreshing = false
                // Failure re-enables load-more and, for load-more, undoes the increment. For
                // example, a failed page 3 returns the counter to 2, so the next load-more asks
                // for 3 again.
                findViewById<AutoRecyclerView>(R.id.search_list_rv).hasNextPage(true)
                if (!isRefresh) page--
                showToast(msg)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search
    }

    override fun initView() {}

    override fun initData() {}

    /**
     * The layout supplies its own back_iv for leaving the screen.
     */
    override fun shouldWrapWithTitleBar(): Boolean {
        return false
    }

}
