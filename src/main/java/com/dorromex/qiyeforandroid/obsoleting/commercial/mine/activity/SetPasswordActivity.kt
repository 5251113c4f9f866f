/*
 * Lets the signed-in user set or replace a password by phone verification code. initData fills the
 * phone field from the stored user and locks it, and it picks the title by whether the user
 * already has a password. initListeners registers the click handlers and the SMSSDK event handler.
 * Tapping the code button checks the phone and asks SMSSDK to send a code, and the event handler
 * then moves focus to the code field. Tapping confirm checks the phone, code and password, then
 * posts them with the push registration id to the set-password endpoint, finishing with RESULT_OK
 * on success.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.app.Activity
import android.view.View
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import cn.smssdk.EventHandler
import cn.smssdk.SMSSDK
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.getCountryZipCode
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.User
import kotlinx.android.synthetic.main.activity_find_password.*
import okhttp3.FormBody

class SetPasswordActivity : BaseActivity<BasePresenter>() {


    /**
     * Read once in initData, where only hasPwd and account are used.
     */
    var userData: User? = null

    override fun initData() {
        setTitleBarText("")
        userData = DataUtils.getUserData()
        if (userData?.hasPwd == true) {
            page_title.text = getString(R.string.set_new_password)
        } else {
            page_title.text = getString(R.string.set_password)
        }
        phone_num_et.setText(userData?.account)
        // Disabled so the number used for the code and the password request is the stored account,
        // not one the user edits.
        phone_num_et.isEnabled = false
        code_et.requestFocus()
    }

    override fun initListeners() {
        setOnClickListeners(request_code_bt, confirm_bt)
        // SMSSDK events started by getCode reach eventHandler only after this registration.
        SMSSDK.registerEventHandler(eventHandler)
    }

    /**
     * A result of -1 (RESULT_COMPLETE) means success; any other result treats data as a Throwable.
     * The verification-code event switches to the UI thread before touching the view.
     */
    private val eventHandler: EventHandler = object : EventHandler() {
        override fun afterEvent(event: Int, result: Int, data: Any?) {
            //result 为 -1 时表示成功
            if (result == SMSSDK.RESULT_COMPLETE) {
                when (event) {
                    SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES -> {
                        code_et.requestFocus()
                    }
                    SMSSDK.EVENT_GET_VERIFICATION_CODE -> {
                        runOnUiThread {
                            code_et.requestFocus()
                        }
                    }
                }
            } else {
                //发生错误，printStackTrace()
                (data as java.lang.Throwable).printStackTrace()
            }
        }
    }


    override fun initView() {
    }

    override fun handleClick(v: View) {
        when (v) {
            request_code_bt -> {
                getCode()
            }
            confirm_bt -> {
                requestFindPassword()
            }
        }
    }

    private fun getCode() {
        val phoneNum = phone_num_et.text.toString().trim()
        // Accepts exactly 11 digits whose leading digits match one of the listed prefixes.
        // 13812345678 passes. 15412345678 fails because 15[^4] excludes 154, and a leading +86
        // fails the ^ anchor.
        val isPhone = phoneNum.matches(
            ("^((13[0-9])|" +
                    "(15[^4])|" +
                    "(166)|" +
                    "(17[0-8])|" +
                    "(18[0-9])|" +
                    "(19[8-9])|" +
                    "(147)|(145))\\d{8}$").toRegex()
        )
        // Read before the check, although only the branch with a valid phone passes it to SMSSDK.
        val countryZipCode = getCountryZipCode(this)
        if (isPhone) {
            SMSSDK.getVerificationCode(countryZipCode, phoneNum)
        } else {
            Toast.makeText(this, getString(R.string.input_right_phone), Toast.LENGTH_SHORT).show()
        }
    }


    private fun requestFindPassword() {
        val phoneNum = phone_num_et.text.toString().trim()
        val isPhone = phoneNum.matches(
            ("^((13[0-9])|" +
                    "(15[^4])|" +
                    "(166)|" +
                    "(17[0-8])|" +
                    "(18[0-9])|" +
                    "(19[8-9])|" +
                    "(147)|(145))\\d{8}$").toRegex()
        )
        val password = password_et.text.toString()
        val code = code_et.text.toString().trim()
        // Exactly four digits: 1234 passes, while 12345 or 12a4 fails.
        val isCode = code.matches("^\\d{4}$".toRegex())
        val registrationID = JPushInterface.getRegistrationID(this)
        val companyId = SPUtil.get("companyId", "").toString()
        // Checks run in the order phone, code, password. Only the first failure is shown, and no
        // request is sent until all three pass.
        when {
            !isPhone -> Toast.makeText(this, getString(R.string.input_right_phone), Toast.LENGTH_SHORT)
                .show()
            !isCode -> showToast(getString(R.string.code_error))
            // Only emptiness is checked, and the password is not trimmed, so spaces count as
            // characters.
            password.isEmpty() -> showToast(getString(R.string.input_new_password))
            else -> http {
                setUrl("https://api.app.example/login/setPwd")
                setParameterBody(
                    FormBody.Builder()
                        .add("phone", phoneNum)
                        .add("password", password)
                        .add("code", code)
                        .add("registrationId", registrationID)
                        .build()
                )
                setSuccess {
                    showToast(getString(R.string.reset_password_success))
                    // A caller that started this screen for a result receives RESULT_OK, while a
                    // back press leaves the default canceled result.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                setFail {
                    // On failure the screen stays open with every field kept, so the user can
                    // retry.
                    showToast(it)
                }
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_find_password
}
