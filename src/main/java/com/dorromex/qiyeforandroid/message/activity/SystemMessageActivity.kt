/*
 * Lists system messages read from DataUtils and opens each one in SystemMessageDetailActivity.
 * Tapping an unread message first lowers the SYS unread count by one and marks its database row
 * read, then passes the message as the "System" extra. onResume reloads the list from DataUtils,
 * so after coming back from the detail screen the rows are rebuilt from the current stored
 * messages.
 */
package com.dorromex.qiyeforandroid.message.activity

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.SYS
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.SystemMessage
import com.dorromex.qiyeforandroid.message.adapter.SystemMessageAdapter

import kotlinx.android.synthetic.main.activity_system_message.*

class SystemMessageActivity : BaseActivity<BasePresenter>() {

    // Backs the adapter; it is refilled in place rather than replaced, so the adapter keeps
    // reading this same list.
    private val data = mutableListOf<SystemMessage>()


    override fun getLayoutId(): Int {
        return R.layout.activity_system_message
    }

    override fun handleClick(v: View) {

    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.system_message))
        data.addAll(DataUtils.getSystemMessage())
        system_message_rv.layoutManager = LinearLayoutManager(this)
        system_message_rv.adapter = SystemMessageAdapter(data) {
            // Only unread messages adjust the counter and database, so opening an already read
            // message changes nothing.
            if (it.isRead == 0) {
                DataUtils.updateUnRead(-1, SYS)
                AppDataBase.getInstance().systemMessageDao().updateUnRead(it.id)
            }
            startActivity(Intent(this, SystemMessageDetailActivity::class.java).apply {
                putExtra("System", it)
            })

        }


        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        ContextCompat.getDrawable(this, R.drawable.line_shape)?.let { dividerItemDecoration.setDrawable(it) }
        system_message_rv.addItemDecoration(dividerItemDecoration)
    }

    override fun onResume() {
        super.onResume()
        // Clearing first stops the messages added in initWidgets from appearing twice.
        data.clear()
        data.addAll(DataUtils.getSystemMessage())
        system_message_rv.adapter?.notifyDataSetChanged()
    }

    override fun initListeners() {
    }
}
