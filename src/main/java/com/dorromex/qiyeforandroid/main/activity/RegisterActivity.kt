/*
 * Handles sign-up by phone number. One button checks the number against a mainland mobile pattern,
 * asks SMSSDK for a code and starts a 30-second countdown that disables the button. The register
 * button checks the fields in order and posts a form to the registration endpoint. On success the
 * reply is parsed into a User, the stored PASSWORD entry is removed, onLogin is called and
 * RESULT_OK is returned before the activity finishes. The same eventHandler object is registered
 * in initListeners and unregistered in onDestroy.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.getCountryZipCode
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.PASSWORD
import com.dorromex.qiyeforandroid.main.WEB_URL
import com.dorromex.qiyeforandroid.main.modle.User
import kotlinx.android.synthetic.main.activity_register.*
import okhttp3.FormBody

/**
 * 注册界面
 */
class RegisterActivity: BaseLoginActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        setTitleBarText("")
    }

    override fun initData() {
    }

    /**
     * 设置监听事件
     */
    override fun initListeners() {
        //注册短信事件
        SMSSDK.registerEventHandler(eventHandler)
        // handleClick matches the clicked view against these same four references. A view not in
        // this list gets no listener.
        val views = arrayOf<View>(request_code_bt, register_bt, service_agreement_tv, privacy_agreement_tv)
        setOnClickListeners(*views)
    }

    override fun handleClick(v: View) {
        when(v){
            request_code_bt -> {
                getCode()
            }
            register_bt -> {
                register()
            }
            service_agreement_tv -> {
                startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra(WEB_URL, "doc.app.example/serviceforios.html"))
            }
            privacy_agreement_tv -> {
                startActivity(Intent(this, WebViewActivity::class.java)
                    .putExtra(WEB_URL, "doc.app.example/privacy-policy.html"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销监听事件
        SMSSDK.unregisterEventHandler(eventHandler)
    }

    /**
     * 短信验证回调
     */
    private val eventHandler: EventHandler = object : EventHandler() {
        // If the result is not RESULT_COMPLETE, data is cast to a Throwable and only printed, so
        // the user sees nothing. Of the completed events, only the code request is handled: it
        // moves focus to the code field on the UI thread.
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            if (result != SMSSDK.RESULT_COMPLETE) {
                data as java.lang.Throwable
                //错误打印
                data.printStackTrace()
                return
            }
            when (event) {
                // 发送验证码回调
                SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                    runOnUiThread {
                        code_et.requestFocus()
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * 计时器
     */
    private val countDown = TimeCount(30000, 1000)//构造CountDownTimer对象

    /**
     * 获取验证码
     */
    private fun getCode() {
        val phone = phone_num_et.text.toString().trim()
        // The number must be 11 digits: a listed three-digit prefix followed by eight digits. For
        // example, "13812345678" matches. "15412345678" fails because the "15" prefix excludes a
        // third digit of 4.
        val isRightPhone = Regex("^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147|145))\\d{8}\$").matches(phone)
        getCountryZipCode(this)
        if (isRightPhone) {
            // The request always uses country code "86" and the trimmed number.
            SMSSDK.getVerificationCode("86", phone)
            // The countdown starts as soon as the request is made and does not wait for the SMSSDK
            // callback.
            countDown.start()
        }else{
            Toast.makeText(this, getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 注册
     */
    private fun register(){
        val phone = phone_num_et.text.toString().trim()
        val code = code_et.text.toString().trim()
        val password = password_et.text.toString().trim()
        val isAgree = register_acb.isChecked
        // The checks run in this order, and only the first missing item is reported. The agreement
        // box is checked last. The code is not checked locally; it is only sent to the server.
        if (phone.isEmpty()){
            showToast(getString(R.string.input_phone))
        }else if (code.isEmpty()){
            showToast(getString(R.string.input_code))
        }else if (password.isEmpty()){
            showToast(getString(R.string.input_password) + getString(R.string.password))
        }else if (!isAgree){
            showToast(getString(R.string.please_read_agreed))
        }else {
            requestRegister(phone, code, password)
        }
    }

    /**
     * 显示一个Toast
     * @param content toast显示内容
     */
    private fun showToast(content: String){
        Toast.makeText(this@RegisterActivity, content, Toast.LENGTH_SHORT).show()
    }

    /**
     * 请求注册接口
     * @param phone 手机号
     * @param code 验证码
     * @param password 密码
     */
    private fun requestRegister(phone: String, code: String, password: String){
        // The JPush registration ID and the invite code are sent with the form. The invite code
        // may be an empty string.
        val registrationId = JPushInterface.getRegistrationID(this)
        val inviteCode = invite_code_et.text.toString().trim()
        http {
            url = "https://api.app.example/login/userRegister"
            parameterBody = FormBody.Builder()
                .add("phone", phone)
                .add("password", password)
                .add("code", code)
                .add("registrationId", registrationId)
                .add("inviteCode", inviteCode)
                .build()
            // TypeToken keeps the generic RequestBean<User> type, which Gson needs to fill data as
            // a User. After onLogin, RESULT_OK is set and the activity closes.
            this.success = {
                result ->
                val registerSuccess = getString(R.string.register_success)
                showToast(registerSuccess)
                val beanType = object : TypeToken<RequestBean<User>>() {}
                val responseBean = Gson().fromJson<RequestBean<User>>(result, beanType.type)
                SPUtil.remove(PASSWORD)
                onLogin(responseBean.data)
                setResult(Activity.RESULT_OK)
                finish()
            }
            // A null failure message shows an empty toast.
            this.fail = {
                msg ->
                showToast(msg ?: "")
            }
        }

    }

    /**
     * 申请短信权限，通过后获取验证码
     */
    private fun requestPermission() {
        // Asks for READ_PHONE_STATE and READ_SMS. If they are granted, the first lambda calls
        // getCode; if refused, the second shows a toast.
        requestPermission(arrayOf(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_SMS), {
            getCode()
        }, {
            showToast("拒绝此权限你将收不到验证码")
        })
    }

    /**
     * 计时器
     */
    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the remainder. For example, 29,400 ms left shows as "29s".
            // The button is disabled again on every tick.
            val time = millisUntilFinished / 1000
            request_code_bt.isEnabled = false
            request_code_bt.text = "${getString(R.string.request_again)} ${time}s"               //设置倒计时时间
        }

        override fun onFinish() {
            // Puts back the label without seconds and re-enables the button, so another code can
            // be requested.
            request_code_bt.text = getString(R.string.request_again)
            request_code_bt.isEnabled = true//重新获得点击
        }
    }

}
