/*
 * Shows one customer message that arrives as a Parcelable "object" extra, and lets the user submit
 * a handling result for it. initWidgets fills the views and, based on dealFlag, shows either the
 * stored result or an editable field. initListeners wires the dial button to handleClick and the
 * title-bar confirm text to requestCommit. A successful submit returns RESULT_OK to the caller,
 * lowers the unread count for that message's company and type, and closes the screen.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.view.View
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.utils.AmityTimeUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CustomerMessage
import kotlinx.android.synthetic.main.activity_complaint_details.*
import okhttp3.FormBody

class ComplaintDetailsActivity : BaseActivity<BasePresenter>() {
    /**
     * This is assigned at most once, in initWidgets. Every later read goes through safe calls,
     * because it stays null when the extra is missing.
     */
    private var customerMessage: CustomerMessage? = null
    override fun initData() {
    }

    override fun initView() {
    }

    override fun initWidgets() {
        // Without the "object" extra, customerMessage stays null and no fields are filled in.
        if (intent.hasExtra("object")) {
            customerMessage = intent.getParcelableExtra("object")
        }
        //确认提交按钮
        val confirm = getString(R.string.confirm)
        // The right title-bar text works as the submit button; initListeners wires it to
        // requestCommit.
        setTitleBarRightText(confirm)
        customerMessage?.let { customerMessage ->
            visitors_source_tv.text = customerMessage.name
            time_tv.text = AmityTimeUtil.getChatTime(true, customerMessage.createDate)
            detail_content_tv.text = customerMessage.content
            // A flag of 0 marks the message unprocessed, with red status text and an editable
            // opinion field. A flag of 1 shows the stored dealResult as read-only text. Any other
            // value leaves the status and opinion views as the layout defines them.
            when (customerMessage.dealFlag) {
                0 -> {
                    status_tv.text = getString(R.string.unprocessed)
                    status_tv.setTextColor(ContextCompat.getColor(this@ComplaintDetailsActivity, R.color.red))
                    opinion_content_tv.visibility = View.GONE
                    opinion_content_et.visibility = View.VISIBLE
                }
                1 -> {
                    status_tv.text = getString(R.string.processed)
                    status_tv.setTextColor(ContextCompat.getColor(this@ComplaintDetailsActivity, R.color.text_light_gray))
                    opinion_content_tv.visibility = View.VISIBLE
                    opinion_content_tv.text = customerMessage.dealResult
                    opinion_content_et.visibility = View.GONE
                }
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_complaint_details
    }

    override fun initListeners() {
        setOnClickListeners(dialing_bt)
        setTitleBarRightClick {
            requestCommit()
        }
    }

    override fun handleClick(v: View) {
        if (v == dialing_bt) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${customerMessage?.phone}"))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun requestCommit() {
        val content = opinion_content_et.text.toString()
        // Only an empty string is rejected. Text made only of spaces still passes and is sent.
        if (content.isEmpty()) {
            showToast(getString(R.string.content_must_not_null))
            return
        }
        http {
            url = "https://api.example/msg/deal"
            // The token comes from the stored user data and is null when no user data is present.
            token = DataUtils.getUserData()?.token
            // msgId falls back to an empty string when no message was loaded.
            parameterBody = FormBody.Builder()
                    .add("msgId", customerMessage?.msgId ?: "")
                    .add("dealResult", content)
                    .build()

            // setResult runs before finish so the caller receives RESULT_OK. The unread key is
            // companyId followed by msgType, so companyId "7" with msgType "A" updates key "7A" by
            // -1.
            success = {
                showToast(getString(R.string.commit_success))
                setResult(Activity.RESULT_OK)
                DataUtils.updateUnRead(-1, "${customerMessage?.companyId}${customerMessage?.msgType}")
                finish()
            }

            // On failure the screen stays open with the typed text kept, so the user can submit
            // again.
            fail = {
                showToast(getString(R.string.commit_fail))
            }
        }

    }
}
