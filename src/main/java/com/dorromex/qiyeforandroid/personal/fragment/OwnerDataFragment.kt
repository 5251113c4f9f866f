/*
 * Shows one user's profile as a list whose position 0 is a business-card header and whose other
 * rows are that user's articles. loadData reads the user id from the fragment arguments and asks
 * for the first page of articles, using the current time as the cursor. Each load-more sends the
 * createDate of the last article received as the next cursor. onResume fetches the card on its own
 * and redraws only row 0. Because of that header, an article at index i in data is drawn at row i
 * + 1, and the delete path relies on this.
 */
package com.dorromex.qiyeforandroid.personal.fragment

import android.app.AlertDialog
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.CheckedTextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaeger.library.StatusBarUtil
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.MyArticleDetailsActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.BusinessCard
import com.dorromex.qiyeforandroid.personal.activity.BusinessCardActivity
import com.dorromex.qiyeforandroid.personal.activity.FansActivity
import com.dorromex.qiyeforandroid.personal.activity.MyAttentionActivity
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import com.dorromex.qiyeforandroid.personal.adapter.PersonInfoAdapter

import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_owner_data.*

import okhttp3.FormBody

class OwnerDataFragment : BaseFragment() {


    private lateinit var personInfoAdapter: PersonInfoAdapter
    var userId: String? = null
    private var card: BusinessCard? = null
    /**
     * This list is given to PersonInfoAdapter in initViews, and every change to it below is
     * followed by an adapter notify call.
     */
    private var data = ArrayList<Article>()

    override fun initViews() {
        per_info_rv.layoutManager = LinearLayoutManager(activity)

        per_info_rv.setEmptyView(true, R.string.no_content)
        per_info_rv.hasHeaderView()
        personInfoAdapter = PersonInfoAdapter(true, data)
        per_info_rv.adapter = personInfoAdapter

        val divider =
            DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
        activity?.let {
            val drawable = ContextCompat.getDrawable(it, R.drawable.line_shape)
            // When the drawable cannot be loaded, the divider keeps its default drawable.
            drawable?.let { divider.setDrawable(drawable) }
        }
        per_info_rv.addItemDecoration(divider)

        per_info_rl.setColorSchemeResources(R.color.blue_default)
    }

    override fun loadData() {
        super.loadData()
        // The id is read again on every load, and a missing argument is sent as an empty string
        // through orEmpty.
        userId = arguments?.getString(PersonalInformationActivity.EK_USER_ID)
        page = 1
        per_info_rl.isRefreshing = true
        // The first page's cursor is the current time in milliseconds.
        requestArticle(true, getTime())
    }

    override fun initListeners() {
        back_iv.setOnClickListener { activity?.finish() }

        personInfoAdapter.onPersonInfoClickListener = object : PersonInfoAdapter.OnPersonInfoClickListener {
            override fun onShowCard() {
                card?.let {
                    startActivity(Intent(activity, BusinessCardActivity::class.java).putExtra(BusinessCardActivity.BUSINESS_CARD, it))
                }
            }

            override fun onFollowList() {
                val userData = DataUtils.userData
                // Opens the follow list only when the shown profile belongs to the logged-in user;
                // on anyone else's profile the tap does nothing.
                if (userData?.userId == userId) {
                    startActivity(Intent(activity, MyAttentionActivity::class.java))
                }
            }

            override fun onFansList() {
                val userData = DataUtils.userData
                if (userData?.userId == userId) {
                    startActivity(Intent(activity, FansActivity::class.java))
                }
            }

            override fun onFollow(followCtv: CheckedTextView) {

            }

            override fun onShowArticleDetail(article: Article) {
                // The extra "from" = "owner" tells the detail screen it was opened from this
                // profile.
                startActivity(
                    Intent(activity, MyArticleDetailsActivity::class.java).putExtra("articleId", article.articleId)
                        .putExtra("from", "owner")
                )
            }

            override fun onDelete(article: Article) {
                deleteConfirm(article)
            }
        }

        // Pull-to-refresh runs the full load again, so the cursor restarts from a new timestamp
        // and the list is replaced.
        per_info_rl.setOnRefreshListener {
            loadData()
        }
        per_info_rv.setOnLoadMoreListener {
            // the header row alone fills the list: no cursor yet means no page has come (time 0 would ask for all again)
            if (lastTime == 0L) return@setOnLoadMoreListener
            page++
            requestArticle(false, lastTime)
        }
    }

    private var page = 1
    /**
     * This is the paging cursor; it holds the createDate of the last article of the latest
     * non-empty page.
     */
    private var lastTime = 0L

    /**
     * Posts userId, queryTime and a fixed pageSize of 10; queryTime is the current time for a
     * refresh and lastTime for load-more.
     */
    private fun requestArticle(isRefresh: Boolean, queryTime: Long) {
        http {
            url = "https://api.server.example/article/findUserArticleList"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder().add("userId", userId.orEmpty()).add("queryTime", queryTime.toString())
                .add("pageSize", "10").build()
            // The safe calls on the views allow for the views being gone by the time the reply
            // arrives. A next page is reported only when a full 10 articles came back, so a reply
            // of 7 ends paging.
            success = {
                per_info_rl?.isRefreshing = false
                val articles = Gson().fromJson<RequestBean<List<Article>>>(it, object : TypeToken<RequestBean<List<Article>>>() {}.type).data
                articles?.let {
                    // isRefresh is true only for a fresh load, which replaces the list. Load-more passes
                    // false and appends.
                    if (isRefresh) data.clear()
                    data.addAll(it)
                }
                if ((articles?.isNotEmpty() == true)) {
                    // A null createDate stores 0, and the guard in the load-more listener then
                    // blocks further pages.
                    lastTime = articles.last().createDate ?: 0L
                }
                per_info_rv?.adapter?.notifyDataSetChanged()

                per_info_rv?.hasNextPage(articles?.size ?: 0 >= 10)
            }
            fail = {
                per_info_rl?.isRefreshing = false
                showToast(it)
            }
        }
    }

    /**
     * Fetches only the card and redraws row 0, which is where the header shows it, so the article
     * rows are not rebound.
     */
    private fun requestPersonInfo() {
        http {
            url = "https://api.server.example/card/findCardByUserId"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder().add("userId", userId.orEmpty()).build()
            success = {
                val result = Gson().fromJson<RequestBean<BusinessCard>>(it, object : TypeToken<RequestBean<BusinessCard>>() {}.type)
                card = result.data
                personInfoAdapter.businessCard = card
                per_info_rv?.adapter?.notifyItemChanged(0)
            }
            fail = { showToast(it) }
        }
    }

     /**
      * Cancel just closes the dialog; only the confirm button sends the delete request.
      */
     fun deleteConfirm(article: Article) {
        AlertDialog.Builder(activity)
            .setMessage(resources.getString(R.string.delete_article_msg))
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ ->
                deleteArticle(article)
            }.show()
    }

    private fun deleteArticle(article: Article) {
        http {
            showLoadingDialog()
            url = "https://api.server.example/article/deleteArticleById"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder().add("articleId", article.articleId).build()
            success = {
                dismissLoadingDialog()
                val response = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                showToast(response.msg)
                if (response.isSuccess){
                    // The +1 skips the header row; for example, data index 2 is row 3. The index
                    // is taken before remove(), because indexOf would return -1 once the article
                    // is gone.
                    per_info_rv?.adapter?.notifyItemRemoved(data.indexOf(article)+1)
                    data.remove(article)
                }
            }
            // The loading dialog is closed on failure as well, so it never stays on screen after a
            // failed request.
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    /**
     * timeInMillis is read before clear(), so the value returned is the current time.
     */
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        val timeInMillis = calendar.timeInMillis
        calendar.clear()
        return timeInMillis
    }

    override fun onResume() {
        super.onResume()
        // The card is fetched on every resume, so edits made on other screens show up when the
        // user comes back.
        requestPersonInfo()
        activity?.let { StatusBarUtil.setColor(it, ContextCompat.getColor(it, R.color.blue), 0) }
    }

    override fun onLoginStateChanged(isLogin: Boolean) {
        super.onLoginStateChanged(isLogin)
        // After a login the list is reloaded, so requests are sent with the new token.
        if (isLogin) loadData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_owner_data
    }

    override fun onViewClick(v: View) {
    }

    /**
     * There is no title bar; back_iv finishes the activity instead.
     */
    override fun hasTitleBar(): Boolean {
        return false
    }
}
