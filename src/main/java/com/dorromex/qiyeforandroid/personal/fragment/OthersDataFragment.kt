/*
 * Shows another user's profile page: a header row with their business card and follow state, then
 * their articles in a paged list. loadData reads the user id from the arguments and starts the
 * card request and a first article request whose cursor is the current time. Swipe-to-refresh
 * repeats that, and load-more sends the createDate of the last loaded article as the next cursor.
 * The fragment owns the article list, hands it to PersonInfoAdapter, mutates it in place and then
 * notifies the adapter. initViews must run before initListeners or any request, because they all
 * use personInfoAdapter.
 */
package com.dorromex.qiyeforandroid.personal.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.OtherArticleDetailsActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.BusinessCard
import com.dorromex.qiyeforandroid.personal.activity.BusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.FansActivity
import com.dorromex.qiyeforandroid.personal.activity.MyAttentionActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.adapter.PersonInfoAdapter
import okhttp3.FormBody
import java.util.Calendar

/**
 * 他人主页
 */
class OthersDataFragment : BaseFragment() {

    // 他人id
    var userId: String? = null

    /**
     * Assigned in initViews; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var personInfoAdapter: PersonInfoAdapter

    /**
     * The follow button last tapped in the header, kept so the follow and cancel callbacks can
     * update it once the server replies; null until the first tap.
     */
    var followCtv: CheckedTextView? = null

    // 名片
    private var card: BusinessCard? = null

    /**
     * Shared by reference with the adapter, so it must be cleared or appended to, never
     * reassigned, or the adapter keeps showing the old list.
     */
    private var data = arrayListOf<Article>()
    /**
     * Reset to 1 by loadData and incremented on each load-more; the requests themselves page by
     * the time cursor.
     */
    private var page = 1
    /**
     * Time cursor for the next page: the createDate of the last article received, with 0 meaning
     * no article has arrived yet.
     */
    private var lastTime = 0L

    companion object {
        const val OTHER = "other"
    }

    override fun getLayoutId(): Int = R.layout.fragment_others_data

    override fun hasTitleBar(): Boolean = false

    override fun onViewClick(v: View) {
    }

    /**
     * Requests carry the logged-in user's token, so data is reloaded only when the user becomes
     * logged in.
     */
    override fun onLoginStateChanged(isLogin: Boolean) {
        super.onLoginStateChanged(isLogin)

        if (isLogin) loadData()
    }

    override fun initViews() {
        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).setEmptyView(true, R.string.no_content)
        // The header occupies adapter position 0, which is why the card reply calls
        // notifyItemChanged(0).
        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).hasHeaderView()

        // The adapter gets the fragment's own data list, not a copy, so later changes to data show
        // up after a notify call.
        personInfoAdapter = PersonInfoAdapter(false, data)
        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).adapter = personInfoAdapter

        val itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        activity?.let {
            // If the drawable cannot be loaded, the divider keeps its default look.
            ContextCompat.getDrawable(it, R.drawable.line_shape)?.let { drawable ->
                itemDecoration.setDrawable(drawable)
            }
        }
        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).addItemDecoration(itemDecoration)

        requireView().findViewById<SwipeRefreshLayout>(R.id.per_info_rl).setColorSchemeResources(R.color.blue_default)
    }

    override fun loadData() {
        super.loadData()

        // Read again on every load; with no argument userId is null and the requests send an empty
        // string instead.
        userId = arguments?.getString(PersonalInformationActivity.EK_USER_ID)

        page = 1
        requireView().findViewById<SwipeRefreshLayout>(R.id.per_info_rl).isRefreshing = true
        requestPersonInfo()
        // The current time in milliseconds is the first cursor, and isRefresh makes the reply
        // replace the list rather than append to it.
        requestArticle(isRefresh = true, time = getTime())
    }

    override fun initListeners() {
        requireView().findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            activity?.finish()
        }

        personInfoAdapter.onPersonInfoClickListener = object : PersonInfoAdapter.OnPersonInfoClickListener {
            override fun onDelete(article: Article) {
            }

            override fun onFollow(followCtv: CheckedTextView) {
                this@OthersDataFragment.followCtv = followCtv

                // A checked button means the user is already followed, so a tap cancels the
                // follow; an unchecked one sends a follow.
                if (followCtv.isChecked)  cancelFollow() else saveFollowInfo()
            }

            override fun onFollowList() {
                // These lists open only when this page shows the logged-in user's own profile; on
                // anyone else's page the tap does nothing.
                if (DataUtils.getUserData()?.userId == userId) {
                    startActivity(Intent(activity, MyAttentionActivity::class.java))
                }
            }

            override fun onFansList() {
                if (DataUtils.getUserData()?.userId == userId) {
                    startActivity(Intent(activity, FansActivity::class.java))
                }
            }

            override fun onShowArticleDetail(article: Article) {
                startActivity(Intent(activity, OtherArticleDetailsActivity::class.java).apply {
                    putExtra("article_entity", article)
                })
            }

            override fun onShowCard() {
                // Until the card request has returned data, tapping the card does nothing.
                if (card != null) {
                    startActivity(Intent(activity, BusinessCardActivity::class.java).apply {
                        putExtra(BusinessCardActivity.BUSINESS_CARD, card)
                    })
                }
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.per_info_rl).setOnRefreshListener {
            loadData()
        }

        requireView().findViewById<AutoRecyclerView>(R.id.per_info_rv).setOnLoadMoreListener {
            // the header row alone fills the list: no cursor yet means no page has come (time 0 would ask for all again)
            if (lastTime == 0L) return@setOnLoadMoreListener
            // The next page is asked for with the createDate of the last article already shown.
            page++
            requestArticle(isRefresh = false, time = lastTime)
        }
    }

    // 请求个人数据
    private fun requestPersonInfo() = http {
        url = "https://server.example/card/findCardByUserId"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add("userId", userId ?: "")
            .build()
        // If the reply's data is null, card is cleared and the header is rebound without a card.
        success = {
            card = Gson().fromJson<RequestBean<BusinessCard>>(
                it, object : TypeToken<RequestBean<BusinessCard>>() {}.type
            ).data
            personInfoAdapter.businessCard = card
            view?.findViewById<AutoRecyclerView>(R.id.per_info_rv)?.adapter?.notifyItemChanged(0)
        }
        fail = {
            showToast(it)
        }
    }

    private fun requestArticle(isRefresh: Boolean, time: Long) = http {
        url = "https://server.example/article/findUserArticleList"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add(
            "userId", userId ?: ""
        ).add("queryTime", time.toString())
            .add("pageSize", "10")
            .build()
        // Stops the refresh spinner only while the activity is alive. hasNextPage is true only
        // when a full page of 10 arrives, so a reply of 7 articles ends paging.
        success = {
            if (activity?.isFinishing == false) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.per_info_rl).isRefreshing = false
            }
            val articles = Gson().fromJson<RequestBean<List<Article>>>(
                it, object : TypeToken<RequestBean<List<Article>>>() {}.type
            ).data

            if (articles != null) {
                // A null data field leaves the list untouched, even on a refresh.
                if (isRefresh) data.clear()
                data.addAll(articles)
            }

            if (articles != null && articles.isNotEmpty()) {
                // For example, if the last article has createDate 1500, the next load-more sends
                // queryTime 1500; an empty page keeps the previous cursor.
                lastTime = articles.last().createDate ?: 0L
            }
            view?.findViewById<AutoRecyclerView>(R.id.per_info_rv)?.adapter?.notifyDataSetChanged()
            view?.findViewById<AutoRecyclerView>(R.id.per_info_rv)?.hasNextPage(articles?.size ?: 0 >= 10)
        }
        fail = {
            if (activity?.isFinishing == false) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.per_info_rl).isRefreshing = false
            }
            showToast(it)
        }
    }

    // 关注
    private fun saveFollowInfo() = http {
        // The dialog opens before the request is sent and is closed in both success and fail.
        showLoadingDialog()
        url = "https://server.example/follow/saveFollowInfo"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add("toId", userId ?: "")
            .build()
        success = {
            dismissLoadingDialog()
            val bean = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
            showToast(bean.msg)
            if (bean.isSuccess) {
                // The button changes only when the server reports success; the server's message is
                // shown either way.
                followCtv?.isChecked = true
                followCtv?.setText(R.string.focused)
                // Keeps the card model in step with the button so that rebinding the header does
                // not undo the change; it has no effect while businessCard is null.
                personInfoAdapter.businessCard?.isFollowed = 1
            }
        }
        fail = {
            dismissLoadingDialog()
            showToast(it)
        }
    }

    // 取消关注
    private fun cancelFollow() = http {
        showLoadingDialog()
        url = "https://server.example/follow/cancelFollow"
        token = DataUtils.getUserData()?.token
        parameterBody = FormBody.Builder().add("toId", userId ?: "")
            .build()
        success = {
            dismissLoadingDialog()
            val bean = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
            showToast(bean.msg)
            if (bean.isSuccess) {
                followCtv?.isChecked = false
                followCtv?.setText(R.string.attention)
                // Mirrors saveFollowInfo: isFollowed goes back to 0 so a rebind shows the button
                // as not followed.
                personInfoAdapter.businessCard?.isFollowed = 0
            }
        }
        fail = {
            dismissLoadingDialog()
            showToast(it)
        }
    }

    // The support library's Fragment has no requireView(): this returns the created view.
    private fun requireView(): View = view!!

    // 获取当前时间（毫秒）
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        // The value is read before clear(), so clearing the calendar does not change what is
        // returned.
        val time = calendar.timeInMillis
        calendar.clear()
        return time
    }

    override fun onResume() {
        super.onResume()

        // 重新获取个人信息覆盖数据
        requestPersonInfo()
        activity?.let {
            // Sets the hosting activity's status bar to the blue color resource, passing 0 as the
            // third argument.
            StatusBarUtil.setColor(
                it,
                ContextCompat.getColor(it, R.color.blue),
                0
            )
        }
    }
}
