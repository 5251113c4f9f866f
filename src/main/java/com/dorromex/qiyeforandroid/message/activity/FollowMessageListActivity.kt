/*
 * Shows the signed-in user's follow messages in a paged list, loaded 20 at a time, and lets the
 * user open a sender's profile, follow or unfollow the sender, or delete a message from a
 * long-press menu. Every request goes through the http builder, and each success handler parses a
 * RequestBean with Gson. Each handler then changes the shared datas list in place and notifies the
 * adapter, which is given datas once and never replaced. A refresh replaces the list contents,
 * while a load-more appends to them, using the last item's createDate as the paging cursor.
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
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.Msg
import com.dorromex.qiyeforandroid.main.view.TCRefreshLayout
import com.dorromex.qiyeforandroid.message.adapter.FollowMessageListAdapter
import com.dorromex.qiyeforandroid.personal.activity.PersonalInformationActivity

import kotlinx.android.synthetic.main.msg_s_level_list.*

import okhttp3.FormBody

class FollowMessageListActivity : BaseActivity<BasePresenter>() {

    /**
     * Backs the adapter for the whole screen; the delete, load and follow handlers all edit this
     * list directly instead of building a new one.
     */
    private var datas: ArrayList<Msg> = ArrayList()
    /**
     * Sent as "num" with each page request; a reply with fewer items than this tells the list
     * there is no next page.
     */
    val pageSize = 20

    override fun handleClick(v: View) {
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int = R.layout.msg_s_level_list

    override fun initWidgets() {
        setTitleBarText(getString(R.string.fans_msg))
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.setEmptyView(true, R.string.no_message)
        recycler_view.adapter = FollowMessageListAdapter(
            datas,
            onClick = {
                val intent = Intent(this, PersonalInformationActivity::class.java)
                intent.putExtra("user_id", it.fromUserId)
                startActivity(intent)
            },
            onFollowListener = {
                if (it.isFollowed == 1) {
                    cancelFollowInfo(it)
                } else {
                    saveFollowInfo(it)
                }
            },
            onLongClick = {
                optionsMenu(it)
            })
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_shape)
        // getDrawable can return null, in which case the divider keeps its default drawable.
        if (drawable != null) {
            itemDecoration.setDrawable(drawable)
        }
        recycler_view.addItemDecoration(itemDecoration)
    }

    override fun initData() {
        getDatas(true)
    }

    override fun initListeners() {
        // Pull-to-refresh reloads from the first page, while scrolling to the end requests the
        // next page after the current last item.
        refresh_layout.setOnRefreshListener { getDatas(true) }
        recycler_view.setOnLoadMoreListener { getDatas(false) }
    }

    fun optionsMenu(msg: Msg) {
        AlertDialog.Builder(this).setItems(
            arrayOf(
                resources.getString(R.string.delete)
            )
        ) { dialog, which ->
            when (which) {
                // The menu has a single entry, so index 0 is the only choice and maps to deletion.
                0 -> delete(msg)
            }
        }
            .show()
    }

    private fun delete(msg: Msg) {
        http {
            // The row position is taken when the request is built and reused in the success
            // handler to remove and animate that row.
            val indexOf = datas.indexOf(msg)
            showLoadingDialog()
            url = "https://app.example/msg/deleteMsg"
            token = DataUtils.getUserData()?.token
            parameterBody = FormBody.Builder()
                .add("msgId", msg.msgId)
                .build()
            success = {
                dismissLoadingDialog()
                val requestBean: RequestBean<*> =
                    Gson().fromJson(
                        it,
                        object : TypeToken<RequestBean<*>>() {}.type
                    )
                showToast(requestBean.msg)
                if (requestBean.isSuccess) {

                    datas.removeAt(indexOf)
                    recycler_view.adapter?.notifyItemRemoved(indexOf)
                }
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    fun getDatas(refresh: Boolean) {
        http {
            url = "https://app.example/msg/findFollowMsgList"
            token = DataUtils.getUserData()?.token
            val builder =
                FormBody.Builder()
                    .add("num", pageSize.toString())
            // A refresh, or a load-more on an empty list, omits queryTime so the server returns
            // the first page; otherwise the last item's createDate is the cursor, for example 20
            // loaded rows send the 20th row's date.
            if (!refresh && datas.size > 0) {
                builder.add(
                    "queryTime",
                    datas.last().createDate.toString()
                )
            }
            autoLogin = true

            parameterBody = builder.build()
            success = {
                refresh_layout.isRefreshing = false
                val requestBean: RequestBean<List<Msg>> =
                    Gson().fromJson(
                        it,
                        object : TypeToken<RequestBean<List<Msg>>>() {}.type
                    )
                val data = requestBean.data
                if (data != null) {
                    // The old rows are cleared only after a reply with non-null data arrives, so a
                    // failed request or a null payload leaves the current list on screen.
                    if (refresh) {
                        datas.clear()
                    }
                    datas.addAll(data)
                }
                recycler_view.adapter?.notifyDataSetChanged()
                if (data != null && data.size < pageSize) {
                    recycler_view.hasNextPage(false)
                } else {
                    recycler_view.hasNextPage(true)
                }
            }
            fail = {
                refresh_layout.isRefreshing = false
                showToast(it)
            }
        }
    }

    private fun saveFollowInfo(msg: Msg) {
        http {
            url = "https://app.example/follow/saveFollowInfo"
            token = DataUtils.getUserData()?.token
            parameterBody =
                FormBody.Builder()
                    .add("toId", msg.fromUserId ?: "")
                    .build()
            success = {
                val requestBean: RequestBean<*> =
                    Gson().fromJson(
                        it,
                        object : TypeToken<RequestBean<*>>() {}.type
                    )
                showToast(requestBean.msg)
                if (requestBean.isSuccess) {
                    // The flag is updated locally instead of reloading, and the row is found again
                    // with indexOf at the moment the reply arrives.
                    msg.isFollowed = 1
                    recycler_view.adapter?.notifyItemChanged(datas.indexOf(msg))
                }
            }
            fail = {
                showToast(it)
            }
        }
    }

    private fun cancelFollowInfo(msg: Msg) {
        http {
            url = "https://app.example/follow/cancelFollow"
            token = DataUtils.getUserData()?.token
            parameterBody =
                FormBody.Builder()
                    .add("toId", msg.fromUserId ?: "")
                    .build()
            success = {
                val requestBean: RequestBean<*> =
                    Gson().fromJson(
                        it,
                        object : TypeToken<RequestBean<*>>() {}.type
                    )
                showToast(requestBean.msg)
                if (requestBean.isSuccess) {
                    // This mirrors saveFollowInfo, setting the flag back to 0 so the next tap on
                    // this row sends a follow request.
                    msg.isFollowed = 0
                    recycler_view.adapter?.notifyItemChanged(datas.indexOf(msg))
                }
            }
            fail = {
                showToast(it)
            }
        }
    }
}
