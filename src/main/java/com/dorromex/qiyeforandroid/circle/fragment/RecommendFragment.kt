/*
 * Shows a feed of recommended articles in a swipe-refreshable, auto-loading list, seeded from a
 * RecommendModel cached as JSON in a key-value database table. initViews restores the cache,
 * builds the adapter and sends the first request; initListeners wires pull-to-refresh, load-more,
 * the adapter's refresh callback and scroll tracking, and every path funnels into
 * requestRecommend. Each response's RecommendModel replaces lastRecommendModel, whose page,
 * queryMark and lastKey become the form parameters of the next request. Non-load-more results are
 * inserted at the top of the data list, load-more results are appended, and saveCache writes up to
 * 40 articles back on save-state and destroy.
 */
package com.dorromex.qiyeforandroid.circle.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.dp2px
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.adapter.ArticleAdapter
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.data.KeyValueDao
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.KeyValue
import com.dorromex.qiyeforandroid.main.modle.RecommendModel
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity

import java.util.Calendar

import okhttp3.FormBody

class RecommendFragment : BaseFragment() {

    /**
     * Invoked with true once the list has moved more than 20dp downward in one run, and with false
     * once it has moved more than 10dp upward; it is called only when that state flips.
     */
    var scrollChangedListener: ((Boolean) -> Unit)? = null

    lateinit var articleAdapter: ArticleAdapter

    /**
     * This list instance is handed to ArticleAdapter and changed in place, so each change is
     * followed by a notify or an adapter reassignment.
     */
    private var data = mutableListOf<Article>()

    private var page = 1
    /**
     * Stays true until the user pulls to refresh or loads more; while true, requests show the
     * loading dialog and an empty result shows no "no more" message.
     */
    private var isFirst = true
    private val KEY_LAST_RECOMMEND_MODEL = "key_last_recommend_model"
    lateinit var keyValueDao: KeyValueDao

    /**
     * Holds the paging cursor for the next request; it is null until the cache or a response
     * supplies one.
     */
    private var lastRecommendModel: RecommendModel? = null
    override fun getLayoutId() = R.layout.fragment_recommend
    override fun hasTitleBar(): Boolean = false

    override fun onViewClick(v: View) {

    }

    /**
     * Runs synchronously on the database before the adapter exists, and it also assigns
     * keyValueDao, which saveCache needs.
     */
    private fun initCache() {
        keyValueDao = AppDataBase.getInstance(AppDataBase.DEFAULT_DATABASE_NAME).keyValueDao()
        // Restore the last cached recommendation result
        val value = keyValueDao.findByKey(KEY_LAST_RECOMMEND_MODEL)?.value
        if (StringUtils.isNotEmpty(value)) {
            lastRecommendModel = Gson()
                .fromJson<RecommendModel>(
                    value,
                    object : TypeToken<RecommendModel>() {}.type
                )
            // Cached articles fill the list first; later non-load-more responses are inserted
            // above them.
            lastRecommendModel?.articles?.let { data.addAll(it) }
        }
    }


    override fun initViews() {
        initCache()
        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
            .layoutManager = LinearLayoutManager(activity)
        // The first callback receives a user id and opens the profile screen; the second receives
        // an article and passes it on as the "article_entity" extra.
        articleAdapter = ArticleAdapter(data, {
            val intent = Intent(activity, PersonalInformationActivity::class.java)
            intent.putExtra("user_id", it)
            startActivity(intent)
        }, {
            startActivity(
                Intent(
                    activity,
                    ArticleDetailsActivity::class.java
                ).putExtra("article_entity", it)
            )

        })
        view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl).apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    context!!, R.color.default_blue
                )
            )
        }
        val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        ContextCompat.getDrawable(mContext, R.drawable.line_shape10)?.let { decoration.setDrawable(it) }
        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv).addItemDecoration(decoration)
        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv).adapter = articleAdapter
        // The first load is not load-more, so its results are prepended above any cached articles.
        requestRecommend(false)
    }

    override fun initListeners() {
        // Same request as pull-to-refresh, but isFirst and page are left as they are.
        articleAdapter.refresh = {
            requestRecommend(false)
        }
        view!!.findViewById<SwipeRefreshLayout>(R.id.circle_article_srl)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Clearing isFirst here suppresses the loading dialog and enables the "no more
                    // recommendations" message for empty results.
                    isFirst = false
                    page = 1
                    requestRecommend(false)
                }
            })
        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
            .setOnLoadMoreListener {
                isFirst = false
                // page is bumped here, but the request body takes its paging values from
                // lastRecommendModel.
                page++
                requestRecommend(true)
            }
        // Both locals are captured by the scroll listener below and persist between its calls.
        var scrolledDistance = 0
        var scrollChangedFlag = false
        // Notify the listener once the list has scrolled far enough in one direction
        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A positive product means dy has the same sign as the running total, so it
                    // accumulates; otherwise the run restarts at dy. At density 1: total 15, dy 8
                    // gives 23, which is over 20, so true is sent; a following dy of -4 resets the
                    // total to -4.
                    if (scrolledDistance * dy > 0) {
                        scrolledDistance += dy
                    } else {
                        scrolledDistance = 0;
                        scrolledDistance += dy
                    }
                    context?.let {
                        // The asymmetric thresholds plus the flag act as hysteresis, so small
                        // jitters do not toggle the listener back and forth.
                        if (scrolledDistance > dp2px(20, it)) {
                            if (scrollChangedFlag.not()) {
                                scrollChangedFlag = true
                                scrollChangedListener?.invoke(true)
                            }
                        } else if (scrolledDistance < -dp2px(10, it)) {
                            if (scrollChangedFlag) {
                                scrollChangedFlag = false
                                scrollChangedListener?.invoke(false)
                            }
                        }
                    }
                }
            })
    }

    private fun requestRecommend(loadMore: Boolean) {
        if (isFirst) {
            showLoadingDialog()
        }
        http {
            url = "https://api.example/recommend/findRecommendList"
            token = DataUtils.userData?.token
            // With no cached model the body is empty, and the server chooses the starting point.
            parameterBody = FormBody.Builder().apply {
                lastRecommendModel?.let {
                    add("page", it.page.toString())
                        .add("queryMark", it.queryMark ?: "")
                        .add("lastKey", it.lastKey ?: "")
                }
            }.build()
            success = success@{
                // The view is gone when the user left while the request was out.
                if (view == null) return@success
                val recommendModel = Gson().fromJson<RequestBean<RecommendModel>>(
                    it,
                    object : TypeToken<RequestBean<RecommendModel>>() {}.type
                ).data
                val articles = recommendModel?.articles
                // The count banner is shown only for top-of-list loads, never for appended pages.
                if (!loadMore) {
                    showRecommendInfo(articles?.size)
                }
                if (articles != null) {
                    if (loadMore) {
                        data.addAll(articles)
                        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
                            .adapter?.notifyDataSetChanged()
                    } else {
                        // When new items go above existing ones, their count is handed to the
                        // adapter as the boundary: with 5 old and 3 new, lastRecPosition becomes
                        // 3.
                        if (data.size > 0 && (articles.isNotEmpty())) {
                            articleAdapter.lastRecPosition = articles.size
                        }
                        data.addAll(0, articles)
                        // Reassigning the adapter rebinds the whole list after the insert at index
                        // 0.
                        view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
                            .adapter = articleAdapter
                    }
                }
                view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
                    .hasNextPage((articles?.size ?: 0) > 0)
                view!!.findViewById<SwipeRefreshLayout>(
                    R.id.circle_article_srl
                ).isRefreshing = false
                dismissLoadingDialog()
                // The model is replaced even when it is null, in which case the next request is
                // sent with an empty body.
                lastRecommendModel = recommendModel
            }
            fail = {
                showToast(it ?: "请求错误")
                if (activity != null && !activity!!.isFinishing) {
                    view!!.findViewById<AutoRecyclerView>(R.id.circle_article_arv)
                        .hasNextPage(true)
                    view!!.findViewById<SwipeRefreshLayout>(
                        R.id.circle_article_srl
                    ).isRefreshing = false
                }
                dismissLoadingDialog()
            }
        }
    }

    /**
     * A null or zero size resets lastRecPosition to -1; the "no more" text appears only after a
     * user-triggered request.
     */
    private fun showRecommendInfo(size: Int?) {
        if (size != null && size != 0) {
            view!!.findViewById<TextView>(R.id.recommend_info).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.recommend_info).text =
                String.format(getString(R.string.recommend_count_info), size)
        } else {
            articleAdapter.lastRecPosition = -1
            if (isFirst.not()) {
                view!!.findViewById<TextView>(R.id.recommend_info).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.recommend_info).text =
                    getString(R.string.no_more_recommend)
            }
        }
        // Hides the banner after 2000 ms; the lookup is repeated with safe calls because the
        // fragment's view may be gone by then.
        view!!.findViewById<TextView>(R.id.recommend_info)?.postDelayed({
            view?.findViewById<TextView>(R.id.recommend_info)?.visibility =
                View.GONE
        }, 2000)

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // saveCache runs on both save-state and destroy, so the same key can be written twice.
        saveCache()
    }

    override fun onDestroy() {
        super.onDestroy()
        saveCache()
    }

    // Caches at most the first 40 articles together with the paging state
    private fun saveCache() {
        lastRecommendModel?.let {
            // Example: with 55 articles only the first 40 are written; subList is a view backed by
            // data, not a copy.
            if (data.size <= 40) {
                it.articles = data
            } else {
                it.articles = data.subList(0, 40)
            }
            val json = Gson().toJson(it)
            keyValueDao.insert(KeyValue(KEY_LAST_RECOMMEND_MODEL, json))
        }
    }


    /**
     * Returns the current time in milliseconds; clear() runs after the value has been read, so it
     * does not change the result.
     */
    private fun getTime(): Long {
        val instance = Calendar.getInstance()
        val timeInMillis = instance.timeInMillis
        instance.clear()
        return timeInMillis
    }

}
