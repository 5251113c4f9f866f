/*
 * Shows the user's leave messages in a paged list and lets the user open or delete them. getDatas
 * fetches pages of pageSize items and appends them to datas, which the adapter shares. Tapping a
 * row stores it in clickMsg and opens LeaveMessageDetailActivity for a result. On RESULT_OK,
 * onActivityResult marks that row read and redraws it. The adapter's second callback opens a
 * one-item dialog whose choice deletes the message on the server and then removes the row.
 */
package com.dorromex.qiyeforandroid.message.activity

import android.app.Activity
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
import com.vallero.tiancheng_utils.view.AutoRecyclerView
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MsgLeave
import com.dorromex.qiyeforandroid.main.view.TCRefreshLayout
import com.dorromex.qiyeforandroid.message.adapter.LeaveMessageAdapter
import okhttp3.FormBody

class LeaveMessageListActivity : BaseActivity<BasePresenter>() {
    /**
     * The adapter holds this same list, so it is changed in place and never reassigned; the notify
     * calls depend on that.
     */
    private var datas = arrayListOf<MsgLeave>()
    val pageSize = 20
    override fun initListeners() {
        findViewById<TCRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            getDatas(true)
        }
        findViewById<AutoRecyclerView>(R.id.recycler_view).setOnLoadMoreListener {
            getDatas(false)
        }
    }

    override fun initView() {
        setTitleBarTextResource(R.string.leave_word_msg)
        findViewById<AutoRecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<AutoRecyclerView>(R.id.recycler_view).setEmptyView(true, R.string.no_message)
        findViewById<AutoRecyclerView>(R.id.recycler_view).adapter = LeaveMessageAdapter(datas,{
            clickMsg = it
            startActivityForResult(Intent(this@LeaveMessageListActivity, LeaveMessageDetailActivity::class.java).putExtra(LeaveMessageDetailActivity.EK_MSG,it),DETAIL_REQUEST_CODE)
        },{
            optionsMenu(it)
        })
        findViewById<AutoRecyclerView>(R.id.recycler_view).addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            ContextCompat.getDrawable(this@LeaveMessageListActivity, R.drawable.line_shape)?.let { setDrawable(it) }
        })
        // The first load runs as a refresh, so it sends no queryTime and asks for the newest page.
        getDatas(true)
    }

    override fun handleClick(v: View) {

    }

    override fun initData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.msg_s_level_list
    }

    /**
     * Set just before the detail screen starts and read back in onActivityResult, so only the row
     * last opened gets marked read.
     */
    var clickMsg:MsgLeave? = null

    fun optionsMenu(msg:MsgLeave) {
        AlertDialog.Builder(this)
                .setItems(arrayOf(resources.getString(R.string.delete)))
                { _, _ ->
                    delete(msg)
                }
                .show()
    }

    /**
     * 删除
     */
    private fun delete(msg:MsgLeave) {
        http {
            // The row position is taken once, before the request is sent, and the success callback
            // reuses it to remove that row.
            val index = datas.indexOf(msg)
            this@LeaveMessageListActivity.showLoadingDialog()
            url = "https://app.example/msg/deleteMsg"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                    .add("msgId",msg.msgId)
                    .build()
            success = {
                this@LeaveMessageListActivity.dismissLoadingDialog()
                val rs = Gson().fromJson<RequestBean<Any>>(it,object :TypeToken<RequestBean<Any>>(){}.type)
                showToast(rs.msg)
                if (rs.isSuccess){
                    // The row is removed locally only when the server reports success; on failure
                    // the list stays as it was and the server message is shown.
                    datas.removeAt(index)
                    findViewById<AutoRecyclerView>(R.id.recycler_view).adapter?.notifyItemRemoved(index)
                }
            }
            fail = {
                this@LeaveMessageListActivity.dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    fun getDatas(refresh:Boolean) {
        http {
            url = "https://app.example/msg/findLeaveMsgList"
            token = DataUtils.userData?.token
            val requestBuilder = FormBody.Builder()
                    .add("num", pageSize.toString())
            // Load-more pages by time: the createDate of the last loaded item is sent as
            // queryTime. For example, after 20 items the next call sends item 20's createDate. On
            // a refresh or an empty list it is left out.
            if (!refresh && datas.size > 0) requestBuilder.add("queryTime", datas.last().createDate.toString())
            isAutoLogin = true
            parameterBody = requestBuilder.build()
            // The refresh spinner stops on both success and fail.
            success = {
                findViewById<TCRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                val list: List<MsgLeave>? = Gson().fromJson<RequestBean<List<MsgLeave>>>(it,object :TypeToken<RequestBean<List<MsgLeave>>>(){}.type).data
                list?.run {
                    // The old items are cleared only when a non-null list arrives, so a refresh
                    // with null data keeps what is shown.
                    if (refresh) this@LeaveMessageListActivity.datas.clear()
                    this@LeaveMessageListActivity.datas.addAll(this)
                }
                findViewById<AutoRecyclerView>(R.id.recycler_view).adapter?.notifyDataSetChanged()
                if (list!=null&&list.size<pageSize)findViewById<AutoRecyclerView>(R.id.recycler_view).hasNextPage(false)
                else findViewById<AutoRecyclerView>(R.id.recycler_view).hasNextPage(true)
            }
            fail = {
                findViewById<TCRefreshLayout>(R.id.refresh_layout).setRefreshing(false)
                showToast(it)
            }
        }
    }

    private val DETAIL_REQUEST_CODE = 10001

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The detail screen returns RESULT_OK only after its read call succeeded. Any other result
        // leaves the row unchanged.
        if (requestCode == DETAIL_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Only the local copy is changed to isRead = 1, and only that row is redrawn.
            clickMsg?.isRead = 1
            clickMsg?.let {
                val index = datas.indexOf(it)
                findViewById<AutoRecyclerView>(R.id.recycler_view).adapter?.notifyItemChanged(index)
            }
        }
    }
}
