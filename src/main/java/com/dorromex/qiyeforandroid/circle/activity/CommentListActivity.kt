/*
 * Shows a paged list of comments for one article or discussion, with pull-to-refresh, load-more,
 * delete and praise. initData copies intent extras into the fields that every list request sends,
 * and both initData and onResume start a refresh. Each page is fetched with a queryTime cursor: a
 * refresh sends the current time, and load-more sends the createDate of the last comment received.
 * The activity owns the data list and hands it to CommentListAdapter, so each change to it is
 * followed by notifyDataSetChanged. The adapter reports user actions back through commentCallback,
 * which opens dialogs and screens or sends delete and praise requests.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.CommentListAdapter
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Comment
import com.dorromex.qiyeforandroid.main.modle.Praise
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import kotlinx.android.synthetic.main.activity_comment_list.*

import java.util.ArrayList
import java.util.Calendar

import okhttp3.FormBody

class CommentListActivity : BaseActivity<BasePresenter>() {

    /**
     * Cursor for the next load-more page: the createDate of the last loaded comment, or the
     * current time when the last page came back empty.
     */
    private var queryTime = 0L

    /**
     * Backing list shared by reference with the adapter; it is mutated in place, never reassigned,
     * so the adapter always sees the current contents.
     */
    private var data: MutableList<Comment> = ArrayList()
    private var articleId = ""
    private var sourceId = ""
    private var discussId = ""
    /**
     * Sent as the isHigh request parameter; it starts from the intent extra and is set to "no"
     * before any user-driven refresh, load-more or detail navigation.
     */
    private var isHigh = ""
    override fun initView() {
        setTitleBarText(getString(R.string.comment_list))


        // The spread operator passes the one-element IntArray as the vararg of spinner colours.
        comment_list_srl.setColorSchemeColors(*IntArray(1) {
            ContextCompat.getColor(
                this,
                R.color.default_blue
            )
        })

        comment_list_arv.layoutManager = LinearLayoutManager(this)
        comment_list_arv.setEmptyView(true, R.string.no_content)

        comment_list_arv.adapter =
                CommentListAdapter(
                    data,
                    commentCallback
                )

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The custom line drawable is applied only when it resolves; otherwise the decoration
        // keeps its default divider.
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.run {
            dividerItemDecoration.setDrawable(this)
        }

        comment_list_arv.addItemDecoration(dividerItemDecoration)
    }

    override fun handleClick(view: View) {

    }

    override fun getLayoutId(): Int = R.layout.activity_comment_list

    /**
     * Extras missing from the intent leave the empty-string defaults, which are still sent as form
     * fields.
     */
    override fun initData() {
        if (intent.hasExtra("articleId")) {
            articleId = intent.getStringExtra("articleId")
        }
        if (intent.hasExtra("isHigh")) {
            isHigh = intent.getStringExtra("isHigh")
        }
        if (intent.hasExtra("discussId")) {
            discussId = intent.getStringExtra("discussId")
        }
        // The spinner is shown by hand because a request started from code does not fire the
        // refresh listener.
        comment_list_srl.isRefreshing = true
        requestArticleComment(
            true,
            getTime()
        )
    }

    override fun initListeners() {
        comment_list_srl.setOnRefreshListener {
            isHigh = "no"
            requestArticleComment(
                true,
                getTime()
            )
        }

        comment_list_arv.setOnLoadMoreListener {
            isHigh = "no"
            requestArticleComment(
                false, queryTime
            )
        }
    }

    /**
     * Fetches up to 20 comments for the cursor time; isRefresh decides whether the page replaces
     * data or is appended to it.
     */
    private fun requestArticleComment(isRefresh: Boolean, time: Long) {
        http {
            url = "https://api.example/discuss/findDiscussInfoList"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("sourceId", articleId)
                .add("queryTime", time.toString())
                .add("num", "20")
                .add("isHigh", isHigh)
                .add("discussId", discussId)
                .build()
            success = {
                Gson().fromJson<RequestBean<List<Comment>>>(
                    it,
                    object : TypeToken<RequestBean<List<Comment>>>() {}.type
                ).data.apply {
                    // Clearing only inside success keeps the old list on screen if a refresh
                    // fails.
                    if (isRefresh) {
                        data.clear()
                    }
                    comment_list_srl.isRefreshing = false
                    data.addAll(this.orEmpty())
                    // Example: if the last comment in the page has createDate 1000, the next
                    // load-more request sends queryTime 1000.
                    queryTime = if (!this.isNullOrEmpty()) last().createDate else getTime()
                    comment_list_arv.hasNextPage(this?.size ?: 0 >= 20)
                    comment_list_arv.adapter?.notifyDataSetChanged()
                }


            }
            // On failure load-more stays enabled, so scrolling to the end again retries the
            // request.
            fail = {
                comment_list_arv.hasNextPage(true)
                comment_list_srl.isRefreshing = false
                showToast(it)
            }
        }

    }

    /**
     * Adapter callbacks; the outer activity is named explicitly for dialogs and intents because
     * this refers to the anonymous object.
     */
    private val commentCallback = object : CommentListAdapter.CommentCallback {

        override fun deleteComment(comment: Comment) {
            // The delete request is sent only after the user confirms in the dialog.
            DialogUtils.showNativeDialog(
                this@CommentListActivity,
                getString(R.string.delete_comment_confirm),
                null
            )
            {
                this@CommentListActivity.deleteComment(comment)
            }

        }

        override fun praise(discussId: String, position: Int) {
            requestCommentPraise(discussId, position)
        }

        override fun commentDetails(comment: Comment) {
            isHigh = "no"
            // The clicked comment's discussId is passed as both sourceId and discussId.
            startActivity(
                Intent(
                    this@CommentListActivity,
                    SecondCommentActivity::class.java
                )
                    .putExtra("sourceId", comment.discussId)
                    .putExtra("isHigh", "no")
                    .putExtra("discussId", comment.discussId)
            )
        }

        override fun personDetails(userId: String) {
            startActivity(
                Intent(
                    this@CommentListActivity,
                    PersonalInformationActivity::class.java
                ).putExtra("user_id", userId)
            )
        }

    }

    /**
     * Returns the current wall-clock time in milliseconds; the value is read before clear, so
     * clearing the calendar does not change it.
     */
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        val timeInMillis = calendar.timeInMillis
        calendar.clear()
        return timeInMillis
    }

    /**
     * Removes the comment from data by equality only after the server reports success, then
     * redraws the whole list.
     */
    fun deleteComment(comment: Comment) {
        http {
            url = "https://api.example/discuss/deleteDiscussInfo"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("discussId", comment.discussId)
                .build()
            success = {
                data.remove(comment)
                comment_list_arv.adapter?.notifyDataSetChanged()
                showToast(getString(R.string.delete_success))
            }
            fail = { showToast(it) }
        }
    }

    /**
     * position must still point to the same comment in data when the response arrives, because the
     * praise state is written back by index.
     */
    fun requestCommentPraise(discussId: String, position: Int) {
        http {
            url = "https://api.example/discuss/praiseDiscuss"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                .add("discussId", discussId)
                .build()
            success = {
                Gson().fromJson<RequestBean<Praise>>(
                    it,
                    object : TypeToken<RequestBean<Praise>>() {}.type
                ).data.apply {
                    data[position].praise = this == null || this.isPraised != 0
                    data[position].praiseNum = this?.praiseNum ?: 0
                    comment_list_arv.adapter?.notifyDataSetChanged()
                }

            }
            fail = { showToast(it) }
        }
    }

    /**
     * Reloads the first page every time the activity comes to the foreground, including when
     * returning from the detail screens.
     */
    override fun onResume() {
        super.onResume()
        requestArticleComment(
            true,
            getTime()
        )
    }

}
