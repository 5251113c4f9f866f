/*
 * Resets a forgotten password with an SMS verification code and then logs the user in. A phone
 * number passed under EK_PHONE is prefilled. The code button checks the phone number and asks
 * SMSSDK to send a code. Results come back to eventHandler, which initListeners registers, and a
 * completed request moves focus to the code field. Confirm checks the phone, a four-digit code and
 * a non-empty password, posts them with the JPush registration id, and on success calls onLogin,
 * sets RESULT_OK and finishes, so the calling screen can tell the reset worked.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import android.view.View
import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.getCountryZipCode
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.BaseLoginActivity
import com.dorromex.qiyeforandroid.main.modle.User
import okhttp3.FormBody

class FindPasswordActivity : BaseLoginActivity() {
    //用户数据实体类
    var userData: User? = null

    companion object {
        /**
         * Key of the extra with the phone number that initView prefills.
         */
        const val EK_PHONE = "FIND_PWS"
    }

    override fun initView() {
        setTitleBarText("")
        findViewById<TextView>(R.id.page_title).text = getString(R.string.find_password)
        val phone = intent.getStringExtra(EK_PHONE)
        if (!StringUtils.isEmpty(phone)) {
            findViewById<EditText>(R.id.phone_num_et).setText(phone)
            // The isEmpty check above guarantees phone has a length; placing the cursor at the end
            // puts it at index 11 for "13812345678".
            findViewById<EditText>(R.id.phone_num_et).setSelection(phone.length)
        }
    }

    override fun initData() {
    }

    override fun initListeners() {
        setOnClickListeners(
            findViewById<Button>(R.id.request_code_bt),
            findViewById<Button>(R.id.confirm_bt)
        )
        // Without this registration, SMSSDK results are never delivered to eventHandler, so focus
        // would not move to the code field.
        SMSSDK.registerEventHandler(eventHandler)
    }

    /**
     * 按钮点击
     */
    override fun handleClick(v: View) {
        when (v) {
            findViewById<Button>(R.id.request_code_bt) -> {
                getCode()
            }
            findViewById<Button>(R.id.confirm_bt) -> {
                requestFindPassword()
            }
        }
    }

    /**
     * 用户获取验证码
     */
    private fun getCode() {
        val phone = findViewById<EditText>(R.id.phone_num_et).text.toString().trim()
        // Requires exactly eleven characters: one of the listed prefixes followed by eight digits.
        // For example, "13812345678" matches, while the ten-digit "1381234567" does not.
        val phonePattern = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}\$"
        val matches = phone.matches(Regex(phonePattern))
        val countryZipCode = getCountryZipCode(this)
        if (matches) {
            //向SMSSDK发送手机号和国家码，请求验证码
            SMSSDK.getVerificationCode(countryZipCode, phone)
        } else {
            Toast.makeText(this, getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 重置密码
     */
    private fun requestFindPassword() {
        val phone = findViewById<EditText>(R.id.phone_num_et).text.toString().trim()
        // This is the same pattern getCode uses, so both copies must be changed together or the
        // two buttons will accept different numbers.
        val phonePattern = "^((13[0-9])|(15[^4])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147)|(145))\\d{8}\$"
        val matches = phone.matches(Regex(phonePattern))

        val password = findViewById<EditText>(R.id.password_et).text.toString()
        val code = findViewById<EditText>(R.id.code_et).text.toString().trim()
        // Accepts exactly four digits: "1234" passes, while "12345" and "12a4" fail.
        val codePattern = "^\\d{4}$"
        val codeMatches = code.matches(Regex(codePattern))


        val registrationId = JPushInterface.getRegistrationID(this)
        SPUtil.get("companyId", "").toString()
        // The checks run in the order phone, code, password; only the first failing one shows a
        // message, and no request is sent.
        if (!matches) {
            Toast.makeText(this, getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show()
        } else if (!codeMatches) {
            showToast(getString(R.string.code_error))
        } else if (password.isEmpty()) {
            showToast(getString(R.string.input_new_password))
        } else {
            http {
                url = "https://api.example/login/setPwd"
                parameterBody = FormBody.Builder()
                    .add("phone", phone)
                    .add("password", password)
                    .add("code", code)
                    .add("registrationId", registrationId)
                    .build()
                // The parsed data.data is passed to onLogin, which is inherited from
                // BaseLoginActivity. RESULT_OK is set before finish so the caller receives it.
                success = {
                    val data = Gson().fromJson<RequestBean<User>>(it, object : TypeToken<RequestBean<User>>() {}.type)
                    showToast(getString(R.string.reset_password_success))
                    this@FindPasswordActivity.onLogin(data.data)
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                fail = {
                    showToast(it)
                }
            }
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_find_password;
    }

    /**
     * Called by SMSSDK for each SMS event. Only the two listed events are acted on when they
     * complete, and both move focus to the code field; other completed events do nothing.
     */
    private val eventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            // Only result -1 (RESULT_COMPLETE) is handled as success here. Any other result expects data to be a
            // Throwable.
            if (result == SMSSDK.RESULT_COMPLETE) {
                when (event) {
                    // Unlike the branch below, this one touches the view directly without posting
                    // to the UI thread.
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        findViewById<EditText>(R.id.code_et).requestFocus()
                    }
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                        // For this event the focus change is posted to the UI thread before the view
                        // is touched.
                        runOnUiThread {
                            findViewById<EditText>(R.id.code_et).requestFocus()
                        }
                    }
                }
            } else {
                (data as java.lang.Throwable).printStackTrace()
            }
        }
    }

}
