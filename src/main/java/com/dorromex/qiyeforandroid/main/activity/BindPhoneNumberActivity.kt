/*
 * Links a WeChat user, passed in through the intent, to a phone number verified by SMS. The header
 * shows the WeChat avatar and nickname. The request button validates a mainland mobile number,
 * asks SMSSDK to send a code and starts a 30-second countdown that locks the button. The bind
 * button checks both fields, then posts phone, code, push registration id and WeChat ids to the
 * bind endpoint. On success the returned User goes to onLogin and the activity finishes with
 * RESULT_OK.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.view.View

import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.getCountryZipCode
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.load
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.modle.WxUser
import kotlinx.android.synthetic.main.activity_bind_phone_number.*

import okhttp3.FormBody

class BindPhoneNumberActivity : BaseLoginActivity() {

    companion object {
        /**
         * Intent extra key under which the caller passes the WxUser parcelable that initView
         * reads.
         */
        const val EK_USER = "user"
    }


    var user: WxUser? = null

    /**
     * One timer for the activity: 30000 ms in total, ticking every 1000 ms.
     */
    private val countDown = TimeCount(30000, 1000)

    /**
     * Acts only on completed SMSSDK events. For any other result, data is cast to Throwable and
     * its stack trace is printed.
     */
    private val eventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            if (result == SMSSDK.RESULT_COMPLETE) {
                when (event) {
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        code_et.requestFocus()
                    }
                    // Unlike the countries branch, this one moves to the UI thread through
                    // runOnUiThread before focusing the code field.
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> runOnUiThread {
                        code_et.requestFocus()
                    }
                }
            } else {
                (data as java.lang.Throwable).printStackTrace()
            }
        }
    }

    override fun initView() {
        user = intent.getParcelableExtra(EK_USER)
    }

    override fun initData() {
        setTitleBarText("")
        user_head_iv.load(user?.iconurl, isCircleCrop = true)
        wechat_nickname_tv.text = user?.nickname
    }

    override fun initListeners() {
        SMSSDK.registerEventHandler(eventHandler)
        setOnClickListeners(request_code_bt, bind_bt)
    }

    override fun handleClick(v: View) {
        when (v) {
            request_code_bt -> sendCode()
            bind_bt -> formCheck()
        }
    }

    /**
     * The phone number is checked before the code, and both are trimmed, so whitespace-only input
     * counts as empty. Login runs only when both are non-empty.
     */
    private fun formCheck() {
        val number = phone_num_et.text.toString().trim()
        val code = code_et.text.toString().trim()
        when {
            number.isEmpty() -> showToast(getString(R.string.input_phone))
            code.isEmpty() -> showToast(getString(R.string.input_code))
            else -> login(number, code)
        }
    }

    private fun login(phone: String, code: String) {
        // The JPush registration id is sent with the bind request.
        val registrationId = JPushInterface.getRegistrationID(this)

        // Input that arrives through formCheck is already non-empty, so this branch repeats that
        // check.
        if (phone.isEmpty()) {
            showToast(getString(R.string.input_phone))
        } else {
            showLoadingDialog()
            http {
                url = "https://api.example/login/loginBind"
                parameterBody = FormBody.Builder()
                        .add("phone", phone)
                        .add("code", code)
                        .add("registrationId", registrationId)
                        .add("unionid", user?.unionid ?: "")
                        .add("openid", user?.openid ?: "")
                        .build()
                // The TypeToken keeps the generic RequestBean<User> type for Gson. The inner data
                // goes to onLogin before the dialog closes and the activity finishes.
                success = { s ->
                    showToast(getString(R.string.login_success))
                    val data = Gson().fromJson<RequestBean<User>>(s, object : TypeToken<RequestBean<User>>() {}.type)
                    onLogin(data.data)
                    dismissLoadingDialog()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // A null failure message falls back to a fixed error text.
                fail = { s ->
                    run {
                        dismissLoadingDialog()
                        showToast(s ?: "请求错误")
                    }
                }
            }
        }
    }

    private fun sendCode() {
        val number = phone_num_et.text.toString().trim()
        // Matches exactly 11 digits: a 3-digit prefix plus 8 digits. For example, 13812345678
        // matches 13[0-9], while any 154 prefix is rejected by 15[^4].
        val isPhoneNum = number.matches(Regex("^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147|145))\\d{8}\$"))
        getCountryZipCode(this)
        if (isPhoneNum) {
            // The country code is fixed at 86 for every request.
            SMSSDK.getVerificationCode("86", number)
            countDown.start()
        } else {
            showToast(R.string.input_right_phone)
        }
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds left, truncated. For example, 29500 ms gives 29, so the button reads
            // the request-again text followed by " 29s".
            val time = millisUntilFinished / 1000
            request_code_bt.isEnabled = false
            request_code_bt.text = getString(R.string.request_again) + " " + time + "s"
        }

        /**
         * Restores the plain label and enables the button again so a new code can be requested.
         */
        override fun onFinish() {
            request_code_bt.text = getString(R.string.request_again)
            request_code_bt.isEnabled = true

        }
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone_number
}
