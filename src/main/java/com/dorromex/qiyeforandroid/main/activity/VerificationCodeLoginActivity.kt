/*
 * Logs a user in with a phone number and an SMS verification code. The request button goes to
 * sendCode, which checks the number, asks SMSSDK for a code and starts a countdown that locks the
 * button. The login button goes to formCheck and then login, which posts phone, code and push
 * registration id. On success it stores the account, saves the user, resumes push and finishes
 * with RESULT_OK. The SMSSDK handler registered in initListeners is removed in onDestroy, so the
 * two calls must stay paired.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.getCountryZipCode
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.ACCOUNT
import com.dorromex.qiyeforandroid.main.CURRENT_USER
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.User
import kotlinx.android.synthetic.main.activity_verification_code_login.*
import okhttp3.FormBody

/**
 * 登陆
 */
class VerificationCodeLoginActivity : BaseLoginActivity() {

    override fun initView() {
        setTitleBarText("")
    }

    override fun initData() {
    }

    override fun initListeners() {
        // 注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(eventHandler);
        // Both buttons are routed to handleClick, which dispatches by comparing the clicked view
        // with each button.
        setOnClickListeners(
            request_code_bt,
            login_bt
        )
    }

    override fun handleClick(v: View) {
        when (v) {
            request_code_bt -> sendCode()
            login_bt -> formCheck()
        }
    }

    /**
     * 表单验证
     */
    private fun formCheck() {
        // Both inputs are trimmed, so whitespace-only input counts as empty. The phone is checked
        // first, so at most one toast appears.
        val phone = phone_num_et.text.toString().trim()
        val code = code_et.text.toString().trim()
        when {
            phone.isEmpty() -> showToast(getString(R.string.input_phone))
            code.isEmpty() -> showToast(getString(R.string.input_code))
            else -> login(phone, code)
        }
    }

    /**
     * 用户验证码登陆
     */
    private fun login(phone: String, code: String) {
        // The push registration id is read before the request and sent as a form field with the
        // phone and code.
        val registrationId = JPushInterface.getRegistrationID(this)
        when {
            // formCheck already rejects an empty phone, so this branch only acts when login is
            // reached some other way.
            phone.isEmpty() -> showToast(getString(R.string.input_phone))
            else -> {
                showLoadingDialog()
                http {
                    url = "https://app-server.example/login/loginBind"
                    parameterBody = FormBody.Builder()
                        .add("phone", phone)
                        .add("code", code)
                        .add("registrationId", registrationId)
                        .build()

                    // A TypeToken is needed because the generic RequestBean<User> type is erased
                    // at runtime. The phone is stored under both keys. The token falls back to an
                    // empty string when data is null. RESULT_OK is set before finish so the caller
                    // receives it.
                    success = {
                        // 请求成功
                        showToast(getString(R.string.login_success))
                        val requestBean = Gson().fromJson<RequestBean<User>>(it, object : TypeToken<RequestBean<User>>() {}.type)
                        SPUtil.put(ACCOUNT, phone)
                        SPUtil.put(CURRENT_USER, phone)
                        requestBean.data?.let {bean ->
                            DataUtils.saveUserInfo(bean)
                        }
                        val token = requestBean.data?.token ?: ""
                        log("token", token)
                        if (JPushInterface.isPushStopped(this@VerificationCodeLoginActivity))
                            JPushInterface.resumePush(this@VerificationCodeLoginActivity)
                        sendMessage("isLogin")
                        onLogin(requestBean.data)
                        dismissLoadingDialog()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    // When no message is supplied, a fixed error text is shown instead.
                    fail = {
                        dismissLoadingDialog()
                        showToast(it ?: "请求错误")
                    }
                }

            }
        }
    }

    /**
     * Counts down 30000 ms in 1000 ms ticks. One instance is created per activity, and each start
     * restarts it.
     */
    private val countDown = TimeCount(30000, 1000);

    private val eventHandler: EventHandler = object : EventHandler() {

        // When the result is not RESULT_COMPLETE, data is cast to Throwable and only its stack
        // trace is printed. No toast is shown.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // 解析返回结果
            if (result != SMSSDK.RESULT_COMPLETE) {
                (data as java.lang.Throwable).printStackTrace()
            } else {
                when (event) {
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        code_et.requestFocus()
                    }

                    // Focus moves to the code field after the code request completes, and the view
                    // change is posted to the UI thread.
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> runOnUiThread {
                        code_et.requestFocus()
                    }
                }
            }
        }
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        val phone = phone_num_et.text.toString().trim();
        // 判断手机号
        val regex = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}$"
        // The pattern must match the whole string: eleven digits with an allowed prefix. A leading
        // +86, a space or a dash fails the match and only shows a toast.
        val isPhoneNum = phone.matches(Regex(regex))
        // 国家号码
        getCountryZipCode(this@VerificationCodeLoginActivity)
        if (isPhoneNum) {
            // The country code is passed as a fixed 86, separate from the number. The countdown
            // starts right after the request, without waiting for the SMS result.
            SMSSDK.getVerificationCode("86", phone)
            countDown.start()
        } else {
            showToast(R.string.input_right_phone)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销监听事件
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    override fun getLayoutId(): Int = R.layout.activity_verification_code_login

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long)
        : CountDownTimer(millisInFuture, countDownInterval) {

        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division floors the value, so 4999 ms displays as 4s.
            val seconds: Long = millisUntilFinished / 1000
            request_code_bt.isEnabled = false
            request_code_bt.text = "${getString(R.string.request_again)} ${seconds}s";
        }

        override fun onFinish() {
            // Restores the label without seconds and re-enables the button so another code can be
            // requested.
            val button = findViewById<Button>(R.id.request_code_bt)
            button.text = getString(R.string.request_again);
            button.isEnabled = true;
        }
    }

}
