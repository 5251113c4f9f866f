/*
 * Shows one comment and its replies, loads the replies page by page from the discussion service,
 * and lets the user reply, like and delete. One SecondComment instance holds both the head
 * comment's fields and the reply list. The adapter is built on that same instance, so every
 * request callback changes it in place and then calls notifyDataSetChanged. initData reads the
 * intent extras and starts the first load; pull-to-refresh reloads from the current time, and
 * load-more continues from queryTime. Deleting the head comment closes the screen and returns its
 * id as the result.
 */
package com.dorromex.qiyeforandroid.circle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.formatToNumber
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.adapter.SecondCommentAdapter
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CommentData
import com.dorromex.qiyeforandroid.main.modle.Discuss
import com.dorromex.qiyeforandroid.main.modle.Praise
import com.dorromex.qiyeforandroid.main.modle.SecondComment
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import okhttp3.FormBody
import java.util.Calendar

class SecondCommentActivity : BaseActivity<BasePresenter>() {

    /**
     * Only ever changed in place, never replaced: the adapter keeps this reference, so a new
     * object would leave the list drawing old data.
     */
    private var secondComment = SecondComment(discussList = ArrayList())
    /**
     * Whom a sent reply is addressed to. Each load sets it to the head comment's author, tapping a
     * reply row switches it to that reply's author, and a successful send resets it.
     */
    private var toUserId = ""
    /**
     * The intent value is used for the first load only; refresh and load-more overwrite it with
     * "no" before they request.
     */
    private var isHigh = ""
    /**
     * Stays empty when the intent lacks the "discussId" extra, and is then sent empty.
     */
    private var discussId = ""
    private var sourceId = ""
    /**
     * Paging cursor holding the createDate of the last reply received. It stays 0 until a page
     * with at least one reply arrives.
     */
    private var queryTime = 0L

    /*
     * 二级评论回调
     */
    private val secondCommentCallback = object : SecondCommentAdapter.SecondCommentCallback {
        // Deletion of the head comment runs only from the confirm lambda of the dialog, not when
        // the row's delete is tapped.
        override fun deleteComment(comment: SecondComment) {
            DialogUtils.showNativeDialog(this@SecondCommentActivity, getString(R.string.delete_comment_confirm), null) {
                this@SecondCommentActivity.deleteComment(comment)
            }
        }

        // Same confirm-then-delete flow for a single reply row.
        override fun deleteSecondComment(discuss: Discuss) {
            DialogUtils.showNativeDialog(this@SecondCommentActivity, getString(R.string.delete_comment_confirm), null) {
                this@SecondCommentActivity.deleteSecondComment(discuss)
            }
        }

        // position uses the adapter's numbering, where 0 is the head row; requestCommentPraise
        // maps it back to the list.
        override fun praise(id: String, position: Int) {
            requestCommentPraise(id, position)
        }

        @SuppressLint("SetTextI18n")
        override fun selectComment(discuss: Discuss) {
            // Only the hint shows the "回复@name：" prefix. The sent text is the typed content alone,
            // and the target goes separately as toUserId.
            toUserId = discuss.fromUserId
            val content = "回复@" + discuss.fromUserName + "："
            val editText = findViewById<EditText>(R.id.comment_content_et)
            editText.hint = content
            showInput(editText)
        }

        override fun personDetails(userId: String) {
            // The profile screen receives the tapped user's id under the "user_id" extra.
            val intent = Intent(this@SecondCommentActivity, PersonalInformationActivity::class.java)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }
    }

    companion object {
        const val COMMENT = "comment"
        const val ISHIGH = "isHigh"
    }

    override fun initView() {

        findViewById<SwipeRefreshLayout>(R.id.second_comment_srl).apply {
            setColorSchemeColors(ContextCompat.getColor(this@SecondCommentActivity, R.color.default_blue))
        }

        findViewById<AutoRecyclerView>(R.id.second_comment_arv).apply {
            layoutManager = LinearLayoutManager(this@SecondCommentActivity)
            // The adapter and this activity share secondComment, so later in-place edits plus
            // notifyDataSetChanged are enough to redraw.
            adapter = SecondCommentAdapter(secondComment, secondCommentCallback)
        }
        // The custom divider is applied only if the drawable resolves; otherwise the decoration
        // keeps its default divider.
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            val drawable = ContextCompat.getDrawable(this@SecondCommentActivity, R.drawable.line_shape)
            drawable?.let {
                setDrawable(it)
            }
        }
        findViewById<AutoRecyclerView>(R.id.second_comment_arv).addItemDecoration(itemDecoration)
    }

    override fun initData() {
        if (intent.hasExtra(ISHIGH)) {
            isHigh = intent.getStringExtra(ISHIGH)
        }
        if (intent.hasExtra("discussId")) {
            discussId = intent.getStringExtra("discussId")
        }
        if (intent.hasExtra("sourceId")) {
            sourceId = intent.getStringExtra("sourceId")
        }
        // The first load passes the current time in milliseconds as queryTime and replaces the
        // list.
        requestSecondComment(false, getTime())
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<ImageView>(R.id.second_comment_back), findViewById<TextView>(R.id.send_comment_tv))
        findViewById<SwipeRefreshLayout>(R.id.second_comment_srl).setOnRefreshListener {
            // A refresh always clears the intent's isHigh value, so it cannot come back after the
            // first load.
            isHigh = "no"
            requestSecondComment(false, getTime())
        }
        findViewById<AutoRecyclerView>(R.id.second_comment_arv).setOnLoadMoreListener {
            // The head row alone already counts as a row; no cursor yet means no page has come.
            if (queryTime == 0L) return@setOnLoadMoreListener
            isHigh = "no"
            requestSecondComment(true, queryTime)
        }
    }

    override fun handleClick(v: View) {
        when (v) {
            // Matched by identity against the same views that initListeners registered for clicks.
            findViewById<ImageView>(R.id.second_comment_back) -> {
                finish()
            }
            findViewById<TextView>(R.id.send_comment_tv) -> {
                sendComment()
            }
        }
    }

    /*
     * 获取评论
     * */
    @SuppressLint("SetTextI18n")
    private fun requestSecondComment(isLoadMore: Boolean, time: Long) {
        // The spinner is turned on only for full reloads; load-more leaves it alone, and both
        // outcomes turn it off.
        if (!isLoadMore) {
            findViewById<SwipeRefreshLayout>(R.id.second_comment_srl).isRefreshing = true
        }
        http {
            url = "https://service.example/discuss/findSubDiscussInfoList"
            token = DataUtils.getUserData()?.token
            // num asks the server for up to 20 replies per page.
            parameterBody = FormBody.Builder()
                    .add("sourceId", sourceId)
                    .add("isHigh", isHigh)
                    .add("discussId", discussId)
                    .add("queryTime", time.toString())
                    .add("num", "20")
                    .build()
            setSuccess {
                val result: RequestBean<SecondComment> = Gson().fromJson(it, object : TypeToken<RequestBean<SecondComment>>() {}.type)
                // The list is cleared only on a full reload, and only after success, so a failed
                // refresh keeps the old rows.
                if (!isLoadMore) {
                    secondComment.discussList.clear()
                }
                // With null data every head field takes its fallback, such as content "0", count 0
                // and praise false. toUserId also resets to the head author, which drops a reply
                // target chosen earlier.
                result.data.let { value ->
                    this@SecondCommentActivity.secondComment.content = value?.content ?: "0"
                    this@SecondCommentActivity.secondComment.createDate = value?.createDate ?: 0L
                    this@SecondCommentActivity.secondComment.count = value?.count ?: 0
                    this@SecondCommentActivity.secondComment.praise = value?.praise ?: false
                    this@SecondCommentActivity.secondComment.discussId = value?.discussId ?: ""
                    this@SecondCommentActivity.secondComment.fromUserId = value?.fromUserId ?: ""
                    this@SecondCommentActivity.secondComment.fromUserName = value?.fromUserName ?: ""
                    this@SecondCommentActivity.secondComment.praiseNum = value?.praiseNum ?: 0
                    this@SecondCommentActivity.secondComment.toUserId = value?.toUserId ?: ""
                    this@SecondCommentActivity.secondComment.userPic = value?.userPic ?: ""
                    this@SecondCommentActivity.toUserId = value?.fromUserId ?: ""
                }
                findViewById<SwipeRefreshLayout>(R.id.second_comment_srl).isRefreshing = false
                secondComment.discussList.addAll(result.data?.discussList ?: ArrayList())
                result.data?.apply {
                    if (discussList.isNotEmpty()) {
                        // The cursor moves only when the page has replies; an empty page leaves
                        // the previous queryTime in place.
                        queryTime = discussList.last().createDate
                        log("最后时间", discussList.last().createDate.toString())
                    }
                }
                // The threshold is 19 although 20 are requested. A page of 20 or 19 replies keeps
                // load-more on, 18 or fewer turns it off, and null data counts as 0.
                findViewById<AutoRecyclerView>(R.id.second_comment_arv)?.hasNextPage((result.data?.discussList?.size ?: 0) >= 19)
                findViewById<AutoRecyclerView>(R.id.second_comment_arv)?.adapter?.notifyDataSetChanged()
                // The label shows the server's count field, not the number of loaded rows.
                findViewById<TextView>(R.id.second_comment_num_tv).text = formatToNumber(secondComment.count) + "条评论"
            }
            setFail {
                // On failure load-more stays enabled, so scrolling again can start another
                // attempt.
                findViewById<AutoRecyclerView>(R.id.second_comment_arv).hasNextPage(true)
                findViewById<SwipeRefreshLayout>(R.id.second_comment_srl).isRefreshing = false
                showToast(it)
            }
        }
    }

    /**
     * Reads the current time in milliseconds before clear() runs, so clearing the calendar does
     * not change the returned value.
     */
    private fun getTime(): Long {
        val calendar = Calendar.getInstance()
        val time = calendar.timeInMillis
        calendar.clear()
        return time
    }

    override fun shouldWrapWithTitleBar(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_second_comment

    /*
      * 弹出软键盘
      * */
    private fun showInput(editText: EditText) {
        // Focus and the keyboard request are posted to the UI thread. SHOW_IMPLICIT lets the
        // system decline to show the keyboard.
        runOnUiThread {
            editText.requestFocus()
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /*
    * 隐藏软键盘
    * */
    private fun hideInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // peekDecorView returns null before the window's decor exists; in that case nothing is
        // hidden.
        val v: View? = window.peekDecorView()
        v?.let {
            imm.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    /*
     * 发布评论
     * */
    @SuppressLint("SetTextI18n")
    private fun sendComment() {
        val content = findViewById<EditText>(R.id.comment_content_et).text.toString()
        // Only a fully empty string is rejected before any request is made.
        if (content.isEmpty()) {
            showToast("请输入评论内容")
            return
        }
        http {
            url = "https://service.example/discuss/saveDiscussInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("sourceId", sourceId)
                    .add("content", content)
                    .add("toUserId", toUserId)
                    .build()
            setSuccess {
                val result = Gson().fromJson<RequestBean<CommentData?>>(it, object : TypeToken<RequestBean<CommentData?>>() {}.type)
                // If the reply carries no data, a default CommentData fills the new row.
                val data = result.data ?: CommentData()
                val subdiscuss = Discuss(discussList = ArrayList())
                // The pre-increment makes the label show the count after the addition; for
                // example, a count of 5 becomes 6 before it is formatted.
                findViewById<TextView>(R.id.second_comment_num_tv).text = formatToNumber(++secondComment.count) + "条评论"
                subdiscuss.createDate = data.createDate
                subdiscuss.content = data.content
                subdiscuss.count = data.count
                subdiscuss.discussId = data.discussId
                subdiscuss.fromUserId = data.fromUserId
                subdiscuss.fromUserName = data.fromUserName
                subdiscuss.toUserId = data.toUserId
                subdiscuss.toUserName = data.toUserName
                subdiscuss.userPic = data.userPic
                // The new reply goes to index 0, the top of the list, and queryTime is not
                // touched. Paging therefore still continues from the last fetched reply.
                this@SecondCommentActivity.secondComment.discussList.add(0, subdiscuss)
                findViewById<AutoRecyclerView>(R.id.second_comment_arv)?.adapter?.notifyDataSetChanged()
                showToast(getString(R.string.comment_success))
                hideInput()
                findViewById<EditText>(R.id.comment_content_et).setText("")
                findViewById<EditText>(R.id.comment_content_et).hint = ""
                // After a send the input, its hint and the reply target all return to addressing
                // the head comment's author.
                toUserId = secondComment.fromUserId
            }
            setFail {
                showToast(it)
            }
        }
    }

    /*
     * 评论点赞，position 为 0 时是一级评论，否则为 discussList 中第 position - 1 条
     * */
    fun requestCommentPraise(id: String, position: Int) {
        http {
            url = "https://service.example/discuss/praiseDiscuss"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("discussId", id)
                    .build()
            setSuccess {
                val result = Gson().fromJson<RequestBean<Praise?>>(it, object : TypeToken<RequestBean<Praise?>>() {}.type)
                // Position 0 is the head comment; any other position p updates discussList[p - 1],
                // so position 3 updates discussList[2].
                if (position == 0) {
                    // praise becomes true when data is null or isPraised is nonzero; isPraised 0
                    // gives false. praiseNum falls back to 0 when data is null.
                    secondComment.praise = result.data == null || result.data!!.isPraised != 0
                    secondComment.praiseNum = result.data?.praiseNum ?: 0
                } else {
                    secondComment.discussList[position - 1].apply {
                        praise = result.data == null || result.data!!.isPraised != 0
                        praiseNum = result.data?.praiseNum ?: 0
                    }
                }
                findViewById<AutoRecyclerView>(R.id.second_comment_arv)?.adapter?.notifyDataSetChanged()
            }
            setFail {
                showToast(it)
            }
        }
    }

    /*
     * 删除二级评论
     * */
    @SuppressLint("SetTextI18n")
    fun deleteSecondComment(discuss: Discuss) {
        http {
            url = "https://service.example/discuss/deleteDiscussInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("discussId", discuss.discussId)
                    .build()
            setSuccess {
                // The label follows the server's reply count, one less for the removed reply.
                findViewById<TextView>(R.id.second_comment_num_tv).text = formatToNumber(--secondComment.count) + "条评论"
                // The count is decremented before the row is removed. remove drops the first
                // element equal to the given discuss.
                secondComment.discussList.remove(discuss)
                findViewById<AutoRecyclerView>(R.id.second_comment_arv).adapter?.notifyDataSetChanged()
                showToast(getString(R.string.delete_success))
            }
            setFail {
                showToast(it)
            }
        }
    }

    /*
     * 删除评论
     * */
    @SuppressLint("SetTextI18n")
    fun deleteComment(comment: SecondComment) {
        http {
            url = "https://service.example/discuss/deleteDiscussInfo"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                    .add("discussId", comment.discussId)
                    .build()
            setSuccess {
                // The caller receives the deleted head comment's id under "discussId" with
                // RESULT_OK, and finish() then closes this screen.
                val intent = Intent()
                intent.putExtra("discussId", comment.discussId)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            setFail {
                showToast(it)
            }
        }
    }

}
