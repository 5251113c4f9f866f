package com.dorromex.qiyeforandroid.message.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.MESSAGE_FILTER
import com.dorromex.qiyeforandroid.main.MESSAGE_TYPE
import com.dorromex.qiyeforandroid.main.MSG_TYPE_HELP
import com.dorromex.qiyeforandroid.main.SOURCE_DISCUSS
import com.dorromex.qiyeforandroid.main.SOURCE_FOLLOW
import com.dorromex.qiyeforandroid.main.SOURCE_LEAVE
import com.dorromex.qiyeforandroid.main.SOURCE_PRAISE
import com.dorromex.qiyeforandroid.main.SYS
import com.dorromex.qiyeforandroid.main.WEB_URL
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.http.Api
import com.dorromex.qiyeforandroid.main.modle.MessageType
import com.dorromex.qiyeforandroid.message.activity.DiscussMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.FollowMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.LeaveMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.PraiseMessageListActivity
import com.dorromex.qiyeforandroid.message.activity.SystemMessageActivity
import com.dorromex.qiyeforandroid.message.adapter.MessageTypeAdapter
import com.dorromex.qiyeforandroid.obsoleting.console.activity.CustomerMessageActivity

import kotlinx.android.synthetic.main.fragment_message.*

/**
 * The message tab: the message types stored in Room (messageType) with their unread counts.
 * The fixed types (follow, comment, praise, visitor message, system) are always listed, with a
 * blank row while no push has stored them; the customer and help rows follow as stored.
 */
class MessageFragment : BaseFragment() {

    private val data = mutableListOf<MessageType>()

    private var unReadChangeListner: UnReadChangeListner? = null

    /**
     * The total last reported; MainActivity's badge starts without text, so 0 here.
     */
    private var totalUnRead = 0

    /**
     * main/jpush/MyReceiver stores each pushed message, then sends this broadcast.
     */
    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            loadData()
        }
    }

    fun setUnReadChangeListner(listener: UnReadChangeListner) {
        unReadChangeListner = listener
    }

    override fun getLayoutId(): Int = R.layout.fragment_message

    override fun initViews() {
        setTitleBarText(getString(R.string.message))
        message_type_rv.layoutManager = LinearLayoutManager(activity)
        message_type_rv.adapter = MessageTypeAdapter(data) { openMessageList(it) }
        val itemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(requireContext(), R.drawable.line_shape)?.let { itemDecoration.setDrawable(it) }
        message_type_rv.addItemDecoration(itemDecoration)
    }

    override fun initListeners() {
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(pushReceiver, IntentFilter(MESSAGE_FILTER))
    }

    override fun onViewClick(v: View) {
    }

    /**
     * Reads the rows and the total again; a changed total goes to the listener.
     */
    override fun loadData() {
        val dao = AppDataBase.getInstance().messageTypeDao()
        data.clear()
        for (type in arrayOf(SOURCE_FOLLOW, SOURCE_DISCUSS, SOURCE_PRAISE, SOURCE_LEAVE, SYS)) {
            data.add(dao.queryMessageType(type) ?: MessageType(type, type, time = 0))
        }
        data.addAll(dao.queryListMessageType())
        message_type_rv?.adapter?.notifyDataSetChanged()

        val currentUnread = dao.getTotalUnRead()
        if (currentUnread != totalUnRead) {
            val oldUnread = totalUnRead
            totalUnRead = currentUnread
            unReadChangeListner?.unReadChange(oldUnread, currentUnread)
        }
    }

    /**
     * Opens the list of the tapped type and clears its unread count. The system list lowers its
     * own count one message at a time, so its count is left to it.
     */
    private fun openMessageList(type: MessageType) {
        val intent = when (type.msgType) {
            SOURCE_FOLLOW -> Intent(activity, FollowMessageListActivity::class.java)
            SOURCE_DISCUSS -> Intent(activity, DiscussMessageListActivity::class.java)
            SOURCE_PRAISE -> Intent(activity, PraiseMessageListActivity::class.java)
            SOURCE_LEAVE -> Intent(activity, LeaveMessageListActivity::class.java)
            SYS -> Intent(activity, SystemMessageActivity::class.java)
            MSG_TYPE_HELP -> Intent(activity, WebViewActivity::class.java).putExtra(WEB_URL, Api.HELP_PROBLEM)
            else -> Intent(activity, CustomerMessageActivity::class.java).putExtra(MESSAGE_TYPE, type.msgType)
        }
        if (type.msgType != SYS) {
            AppDataBase.getInstance().messageTypeDao().resetUnread(type.msgType)
            loadData()
        }
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            loadData()
        }
    }

    // Each user has an own database, so the rows change with the login.
    override fun onLoginStateChanged(isLogin: Boolean) {
        loadData()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(pushReceiver)
        super.onDestroyView()
    }

    interface UnReadChangeListner {
        fun unReadChange(oldUnread: Int, currentUnread: Int)
    }
}
