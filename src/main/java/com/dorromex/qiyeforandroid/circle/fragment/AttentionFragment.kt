/*
 * Shows the articles from followed users as a paged list, refreshed by pull-down, by the tab
 * becoming visible or by logging in, and extended by load-more at the bottom. Every load goes
 * through requestAttention, which fills the shared data list that the adapter reads. The
 * createDate of the last article received is kept in lastTime and sent back as queryTime to fetch
 * the next page. Scrolling is summed per direction and reported through scrollChangedListener, so
 * that the host can hide or show its floating button.
 */
package com.dorromex.qiyeforandroid.circle.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.dp2px
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.circle.adapter.ArticleAdapter
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import kotlinx.android.synthetic.main.fragment_attention.*
import okhttp3.FormBody
import java.util.Calendar

class AttentionFragment : BaseFragment() {

    /**
     * The same list instance is handed to the adapter, so changing it in place and then calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private var data = mutableListOf<Article>()
    /**
     * Paging cursor: the createDate of the last article loaded. It stays unchanged when a page
     * comes back empty.
     */
    private var lastTime: Long = 0

    /**
     * Set by the host. It receives true to hide the button and false to show it again, once per
     * change of state.
     */
    var scrollChangedListener: ((hideFab: Boolean) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_attention
    }

    override fun initViews() {
        circle_article_arv.layoutManager = LinearLayoutManager(activity)
        circle_article_arv.setEmptyView(true, R.string.no_content)
        // The first callback gets a user id and opens that profile; the second gets an article and
        // opens its details.
        circle_article_arv.adapter = ArticleAdapter(
            data,
            {
                startActivity(Intent(activity, PersonalInformationActivity::class.java).apply {
                    putExtra("user_id", it)
                })
            },
            {
                startActivity(
                    Intent(activity, ArticleDetailsActivity::class.java).putExtra(
                        "article_entity",
                        it
                    )
                )
            }
        )
        context?.apply {
            circle_article_srl.setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
        }
        val decoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        // If the drawable is missing, the divider keeps its default look.
        ContextCompat.getDrawable(mContext, R.drawable.line_shape10)?.also {
            decoration.setDrawable(it)
        }
        circle_article_arv.addItemDecoration(decoration)
    }

    override fun onViewClick(v: View) {

    }

    override fun initListeners() {
        //下拉刷新
        circle_article_srl.setOnRefreshListener {
            // A refresh starts from the current time and replaces the list.
            requestAttention(false, getTime())
        }
        //监听底部加载更多
        circle_article_arv.setOnLoadMoreListener {
            // Load-more continues from the oldest article shown and appends to the list.
            requestAttention(true, lastTime)
        }

        // Both values are captured by the listener below and survive between scroll events.
        var totalDy = 0
        var isFabHidden = false
        circle_article_arv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // 同方向滚动 totalDy累加 反之 清零
                if (totalDy * dy > 0) {
                    totalDy += dy
                } else {
                    totalDy = 0
                    totalDy += dy
                }
                context?.also { mContext ->
                    when {
                        // Hiding needs 20dp of travel but showing needs only 10dp. isFabHidden
                        // keeps the callback from firing again while the state is unchanged.
                        totalDy > dp2px(20, mContext) ->
                            if (!isFabHidden) {
                                isFabHidden = true
                                scrollChangedListener?.invoke(true)
                            }
                        totalDy < -dp2px(10, mContext) ->
                            if (isFabHidden) {
                                isFabHidden = false
                                scrollChangedListener?.invoke(false)
                            }
                        else -> Unit
                    }
                }

            }
        })
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Reloads each time this tab becomes visible, whether or not the view exists yet.
            requestAttention(false, getTime())
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * When isLoadMore is false, the list is cleared before adding. The spinner shows for both
     * kinds of request. The view may not exist yet (or any more): the list is then only kept in
     * data, which the adapter shows once the view is made.
     */
    private fun requestAttention(isLoadMore: Boolean, queryTime: Long) {
        circle_article_srl?.isRefreshing = true
        http {
            url = "https://app.example/article/findFollowArticleList"
            token = DataUtils.getUserData()?.token
            autoLogin = true
            parameterBody = FormBody.Builder()
                .add("num", "10")
                .add("queryTime", "$queryTime")
                .build()
            success = {
                val result = Gson().fromJson<RequestBean<List<Article>>>(it,
                    object : TypeToken<RequestBean<List<Article>>>() {}.type
                )
                if (!result.data.isNullOrEmpty()) {
                    // If the last article's createDate is 1000, the next load-more sends
                    // queryTime=1000.
                    lastTime = result.data?.last()?.createDate ?: 0
                }
                if (!isLoadMore) {
                    data.clear()
                }
                result.data?.also {
                    data.addAll(it)
                }
                circle_article_arv?.adapter?.notifyDataSetChanged()
                circle_article_arv?.hasNextPage(!result.data.isNullOrEmpty())
                circle_article_srl?.isRefreshing = false
            }
            fail = {
                showToast(it ?: "请求错误")
                circle_article_arv?.hasNextPage(true)
                circle_article_srl?.isRefreshing = false
                dismissLoadingDialog()
            }
        }
    }

    /**
     * The current time in milliseconds, read before the calendar is cleared, so it serves as the
     * start point of a fresh load.
     */
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        val time = calendar.timeInMillis
        calendar.clear()
        return time
    }

    /**
     * Only a login triggers a reload; a logout leaves the current list in place.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
        if (isLogin)
            requestAttention(false, getTime())
    }
}
