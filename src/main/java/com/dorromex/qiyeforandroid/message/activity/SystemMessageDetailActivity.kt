/*
 * Shows one system message's time, title and description, taken from the "System" parcelable extra
 * that SystemMessageActivity puts on the intent.
 */
package com.dorromex.qiyeforandroid.message.activity

import android.view.View

import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.AmityTimeUtil
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.SystemMessage

import kotlinx.android.synthetic.main.activity_system_message_detail.*

class SystemMessageDetailActivity : BaseActivity<BasePresenter>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_system_message_detail
    }

    override fun handleClick(v: View) {
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initWidgets() {
        val systemMessage = intent?.getParcelableExtra<SystemMessage>("System")
        // Without that extra the three views keep their layout defaults.
        if (systemMessage != null) {
            time_tv.text = AmityTimeUtil.getChatTime(false, systemMessage.createDate)
            title_name_tv.text = systemMessage.bigTitle
            content_tv.text = systemMessage.description
        }
    }

    override fun initListeners() {
    }


}
