/*
 * Shows praise messages in a paged list fetched from the server with the stored user token, backed
 * by the datas list that the adapter reads. getDatas loads pages: initData and pull-to-refresh
 * replace the list, and load-more appends the next page, keyed on the createDate of the last
 * loaded message. Long-pressing an item opens a one-option dialog whose choice sends a delete
 * request and removes the row on success. Tapping an avatar opens that user's profile, and tapping
 * an item opens the article named by originId, with a tag saying which comment level was praised.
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
import com.dorromex.qiyeforandroid.message.adapter.PraiseMessageAdapter
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity

import kotlinx.android.synthetic.main.msg_s_level_list.*

import okhttp3.FormBody

class PraiseMessageListActivity : BaseActivity<BasePresenter>(), PraiseMessageAdapter.ItemClickCallback {

    companion object {
        /**
         * Default start tag passed to the article screen when a praise matches neither comment
         * level in itemClick.
         */
        const val NAME = "PraiseMessageListActivity"
    }

    /**
     * Handed to the adapter at construction, so each change here is followed by a notify call for
     * the rows to update.
     */
    private var datas = ArrayList<Msg>()

    /**
     * Sent as num on every page request; a reply shorter than this turns off load-more.
     */
    val pageSize: Int = 20

    override fun getLayoutId(): Int {
        return R.layout.msg_s_level_list
    }

    override fun handleClick(v: View) {
    }

    override fun initView() {
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.like_msg))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setEmptyView(true, R.string.no_message)
        recycler_view.adapter = PraiseMessageAdapter(datas, this)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // If the drawable can't be loaded, the divider keeps its default drawable.
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let { dividerItemDecoration.setDrawable(it) }
        recycler_view.addItemDecoration(dividerItemDecoration)
    }

    override fun initData() {
        // The first load uses refresh mode, so the list is replaced and the next-page flag is set
        // from the first reply.
        getDatas(true)
    }

    override fun initListeners() {
        refresh_layout.setOnRefreshListener {
            getDatas(true)
        }
        recycler_view.setOnLoadMoreListener {
            getDatas(false)
        }
    }

    private fun optionsMenu(msg: Msg) {
        AlertDialog.Builder(this)
                .setItems(arrayOf(resources.getString(R.string.delete))) { _, _ ->
                    delete(msg)
                }
                .show()
    }

    private fun delete(msg: Msg) {
        http {
            // The position is taken when the request is built and reused in the success callback
            // to pick the row to remove.
            val indexOf = datas.indexOf(msg)

            showLoadingDialog()
            setUrl("https://api.example/msg/deleteMsg")
            setToken(DataUtils.userData?.token)
            setParameterBody(FormBody.Builder().add("msgId", msg.msgId).build())
            setSuccess {
                dismissLoadingDialog()
                // The data type is Any because only msg and isSuccess are read from the reply.
                val requestBean = Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                showToast(requestBean.msg)
                // On an unsuccessful result only the server's message is shown and the list stays
                // unchanged.
                if (requestBean.isSuccess) {
                    datas.removeAt(indexOf)
                    recycler_view.adapter?.notifyItemRemoved(indexOf)
                }
            }
            setFail {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }


    /**
     * When refresh is true, the first page is fetched and replaces the list (refresh and first load).
     * When refresh is false, the next page is appended.
     */
    private fun getDatas(refresh: Boolean) {
        http {
            setUrl("https://api.example/msg/findPraiseMsgList")
            setToken(DataUtils.userData?.token)
            val builder = FormBody.Builder()
                    .add("num", pageSize.toString())
            // Page further back from the oldest loaded message
            if (!refresh && datas.size > 0) {
                builder.add("queryTime", datas.last().createDate.toString())
            }
            setAutoLogin(true)
            setParameterBody(builder.build())

            setSuccess {
                // Stops the spinner whether the request came from pull-to-refresh or from
                // load-more.
                refresh_layout.isRefreshing = false
                val requestBean = Gson().fromJson<RequestBean<List<Msg>>>(it, object : TypeToken<RequestBean<List<Msg>>>() {}.type)
                val list = requestBean.data
                // A null data field leaves the list as it was, even in refresh mode.
                if (list != null) {
                    if (refresh)
                        datas.clear()
                    datas.addAll(list)
                }
                recycler_view.adapter?.notifyDataSetChanged()
                // Example: with pageSize 20, a page of 12 items turns load-more off, while a page
                // of exactly 20 or a null data field leaves it on.
                if (list != null && list.size < pageSize) {
                    recycler_view.hasNextPage(false)
                } else {
                    recycler_view.hasNextPage(true)
                }
            }
            setFail {
                refresh_layout.isRefreshing = false
                showToast(it)
            }
        }
    }


    override fun headClick(userId: String) {
        // An empty id opens no profile.
        if (userId.isNotEmpty()) {
            val intent = Intent(this, PersonalInformationActivity::class.java)
            intent.putExtra("user_id", userId)
            startActivity(intent)
        }
    }

    override fun itemLongClick(msg: Msg) {
        optionsMenu(msg)
    }

    override fun itemClick(msg: Msg) {

        // Tells the detail screen which level of comment the praise belongs to
        var startTag = NAME
        // Example: source a, origin a, target b gives FIRST_COMMENT; source c, origin a, target b
        // gives SECOND_COMMENT; any case where source equals target keeps NAME.
        if (msg.sourceId == msg.originId && msg.sourceId != msg.targetId) {
            startTag = DiscussMessageListActivity.FIRST_COMMENT
        } else if (msg.sourceId != msg.originId && msg.originId != msg.targetId && msg.sourceId != msg.targetId) {
            startTag = DiscussMessageListActivity.SECOND_COMMENT
        }
        // Only articleId is filled in afterwards; the other constructor arguments are empty, null
        // or zero values.
        val article = Article("", null, null, null, null, null, null, null, null, 0, null, 0, 0, 0, 0, 0,
                null, null, 0, null, ArrayList())
        // A null originId becomes an empty article id.
        article.articleId = msg.originId ?: ""


        // Passes the level tag together with the two ids compared above.
        startActivity(Intent(this, ArticleDetailsActivity::class.java)
                .putExtra("article_entity", article)
                .putExtra("from", startTag)
                .putExtra("sourceId", msg.sourceId)
                .putExtra("targetId", msg.targetId))
    }
}
