/*
 * Shows the signed-in user's comment messages in a paged list backed by the mutable `datas` list,
 * which is handed to `DiscussMessageAdapter`. `getDatas` fetches pages from the server: a refresh
 * replaces the list, while a load-more appends the rows that follow the last loaded message. The
 * adapter reports clicks through `ItemClickCallback`. A long press opens a one-item dialog whose
 * action deletes the message on the server and then removes its row. A tap opens the article
 * details screen with a `from` tag chosen by comparing the message's ids.
 */
package com.dorromex.qiyeforandroid.message.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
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
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.circle.activity.ArticleDetailsActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Article
import com.dorromex.qiyeforandroid.main.modle.Msg
import com.dorromex.qiyeforandroid.message.adapter.DiscussMessageAdapter
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity
import kotlinx.android.synthetic.main.msg_s_level_list.*
import okhttp3.FormBody

class DiscussMessageListActivity : BaseActivity<BasePresenter>(),
    DiscussMessageAdapter.ItemClickCallback {

    /**
     * Values passed as the `from` extra to `ArticleDetailsActivity`, telling it which kind of
     * comment was tapped.
     */
    companion object {

        const val FIRST_COMMENT = "first_comment"
        const val SECOND_COMMENT = "second_comment"
    }


    /**
     * Filled only by `getDatas` and shrunk only by `delete`; every change is followed by an
     * adapter notification so the rows stay in step.
     */
    private var datas = ArrayList<Msg>()

    /**
     * Sent as `num` and also used to decide whether another page exists.
     */
    val pageSize = 20

    override fun initView() {
        setTitleBarText(getString(R.string.comment_msg))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setEmptyView(true, R.string.no_message)
        // The activity itself receives the adapter's head, item and long-press callbacks.
        recycler_view.adapter = DiscussMessageAdapter(datas, this)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable=ContextCompat.getDrawable(this,R.drawable.line_shape)
        drawable?.let {
            itemDecoration.setDrawable(it)

        }
        recycler_view.addItemDecoration(itemDecoration)

    }

    override fun initData() {

        getDatas(true)
    }

    override fun initListeners() {
        refresh_layout.setOnRefreshListener { getDatas(true) }

        // 加载更多
        recycler_view.setOnLoadMoreListener {

            getDatas(false)
        }
    }

    /**
     * Offers a single delete entry; choosing it sends the delete request for this message.
     */
    fun optionsMenu(msg: Msg) {
        AlertDialog.Builder(this)
            .setItems(arrayOf(resources.getString(R.string.delete)), { _, _ ->
                delete(msg)
            })
            .show()

    }

    private fun delete(msg: Msg) {
        http {
            // The row index is taken before the request, so the removal after success uses the
            // position the message had when the request was sent.
            val position = datas.indexOf(msg)
            showLoadingDialog()
            url = "https://server.example/msg/deleteMsg"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                .add("msgId", msg.msgId)
                .build()
            success = {
                dismissLoadingDialog()
                val bean =
                    Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                showToast(bean.msg)
                if (bean.isSuccess) {
                    // The row is dropped locally only when the server reports success; otherwise
                    // the toast shows the server's message and the list is left as it was.
                    datas.removeAt(position)
                    recycler_view.adapter?.notifyItemRemoved(position)
                }
            }

            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    /**
     * `isFirst` true means a refresh: no `queryTime` is sent and the list is replaced. False means
     * load more: the next page after the last loaded row is appended.
     */
    fun getDatas(isFirst: Boolean) {

        http {
            url = "https://server.example/msg/findDiscussMsgList"
            token = DataUtils.getUserData()?.token
            val builder = FormBody.Builder()
                .add("num", pageSize.toString())
            // 翻页时以最后一条的时间作为查询起点
            if (!isFirst && datas.size > 0) {
                builder.add("queryTime", datas.last().createDate.toString())
            }
            autoLogin = true
            parameterBody = builder.build()
            success = {
                refresh_layout.setRefreshing(false)
                val requestBean =
                    Gson().fromJson<RequestBean<List<Msg>>>(it, object : TypeToken<RequestBean<List<Msg>>>() {}.type)
                val list = requestBean.data
                if (list != null) {
                    // The clear happens only after a non-null list arrives, so a refresh that
                    // returns no data keeps the old rows on screen.
                    if (isFirst) {
                        datas.clear()
                    }
                    datas.addAll(list)

                }
                recycler_view.adapter?.notifyDataSetChanged()
                recycler_view.hasNextPage(list != null && list.size == pageSize)
            }
            fail = {
                refresh_layout.setRefreshing(false)
                showToast(it)
            }
        }
    }

    override fun headClick(userId: String) {
        // An empty user id opens nothing.
        if (userId.isNotEmpty()) {
            startActivity(Intent(this, PersonalInformationActivity::class.java).putExtra("user_id", userId))
        }
    }

    override fun itemLongClick(msg: Msg) {
        optionsMenu(msg)
    }

    override fun itemClick(msg: Msg) {
        val from :String
        // Example: source A, origin A, target B gives FIRST_COMMENT; source A, origin B, target C
        // gives SECOND_COMMENT.
        if(msg.sourceId==msg.originId&&msg.sourceId!=msg.targetId){
            from= FIRST_COMMENT
        }else if(msg.sourceId!=msg.originId&&msg.originId!=msg.targetId&&msg.sourceId!=msg.targetId){
            from= SECOND_COMMENT
        }else{
            // Any other combination passes the praise list's tag, so the details screen fetches the
            // article's URL first (the placeholder Article below has none).
            from= PraiseMessageListActivity.NAME
        }

        // Only the article id is filled in, falling back to an empty string when `originId` is
        // null; the details screen works from this id.
        val article = Article(articleId = msg.originId ?: "", card = null, selfTemplate = null, contentList = null)

        startActivity(Intent(this, ArticleDetailsActivity::class.java)
            .putExtra("article_entity", article)
            .putExtra("from", from)
            .putExtra("sourceId",msg.sourceId)
            .putExtra("targetId",msg.targetId)
        )
    }

    override fun handleClick(v: View) {
    }

    override fun getLayoutId(): Int {
        return R.layout.msg_s_level_list
    }
}
