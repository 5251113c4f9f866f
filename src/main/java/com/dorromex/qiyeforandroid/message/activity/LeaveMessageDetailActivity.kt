package com.dorromex.qiyeforandroid.message.activity

import android.app.Activity
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MsgLeave
import okhttp3.FormBody

class LeaveMessageDetailActivity : BaseActivity<BasePresenter>(){
    override fun initWidgets() {
        // msg stays null if the extra is missing; initView() then leaves the fields empty and
        // read() sends an empty msgId.
        msg = intent.getParcelableExtra(EK_MSG)
    }

    override fun initData() {
    }

    override fun initListeners() {
    }

    override fun handleClick(v: View) {

    }

    override fun loadFirstData() {
        read()
    }

    override fun getLayoutId(): Int {
        return R.layout.leave_message_detail
    }

    override fun initView() {
        setTitleBarText(getString(R.string.leave_word_msg))
        msg?.let {
            findViewById<TextView>(R.id.create_date_tv).text = TimeUtil.longTimeToStringTime(it.createDate)
            findViewById<TextView>(R.id.user_name_tv).text = it.leaveName
            findViewById<TextView>(R.id.phone_num_tv).text = it.contact
            findViewById<TextView>(R.id.content_tv).text = it.issue
        }
    }

    /**
     * Back returns RESULT_OK only when read() succeeded; the list treats RESULT_OK as "mark this
     * message read".
     */
    override fun onBackPressed() {
        setResult(if (read) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    private var read = false
    private var msg:MsgLeave? = null
    /**
     * 已读
     */
    private fun read() {
        // Runs from loadFirstData(). The read flag is set only when the response parses with
        // isSuccess true.
        http {
            url = "https://app.example/msg/readMsgInfo"
            token = DataUtils.userData?.token
            parameterBody = FormBody.Builder()
                    .add("msgId", msg?.msgId?:"")
                    .build()
            success = {
                if (Gson().fromJson<RequestBean<Any>>(it,object :TypeToken<RequestBean<Any>>(){}.type).isSuccess) read = true
            }
        }
    }
    companion object {
        /**
         * 留言对象
         */
        const val EK_MSG = "msg"
    }
}
