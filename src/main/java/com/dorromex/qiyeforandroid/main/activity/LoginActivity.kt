/*
 * Drives a login screen that offers password, WeChat, verification-code and password-recovery
 * routes. Saved account and password prefill the inputs. A password login posts the trimmed
 * credentials with the stored company id and the JPush registration id. A WeChat login first gets
 * platform data through UMShareAPI, then posts its tokens to the server, which either logs the
 * user in or sends them to BindPhoneNumberActivity. Both direct success paths end in
 * onLoginSuccess, which passes the user to onLogin and closes the screen. A child screen that
 * returns RESULT_OK also closes it.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.content.Intent
import android.graphics.Typeface
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.ACCOUNT
import com.dorromex.qiyeforandroid.main.COMPANY_ID
import com.dorromex.qiyeforandroid.main.PASSWORD
import com.dorromex.qiyeforandroid.main.modle.ThirdLogin
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.modle.WxUser
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.FindPasswordActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.FormBody

class LoginActivity : BaseLoginActivity() {

    private var phone = ""
    private var password = ""
    /**
     * All four child screens are started with this one request code, so onActivityResult cannot
     * tell which of them returned.
     */
    private var REQUEST_LOGIN_CODE = 10001

    override fun getLayoutId() = R.layout.activity_login

    override fun initData() {
        // Both values default to "" when nothing is stored. The stored password is removed after a
        // successful password login, so later visits prefill only the account.
        val account = SPUtil[ACCOUNT, ""].toString()
        val password = SPUtil[PASSWORD, ""].toString()
        login_phone_et.setText(account)
        login_password_et.setText(password)
    }

    override fun initView() {
        setTitleBarText("")
        login_title_tv.typeface = Typeface.DEFAULT_BOLD
        setTitleBarRightText(getString(R.string.register))
        setTitleBarLeftDrawable(R.drawable.ic_close_large)
        setTitleBarColor(R.color.default_blue)
    }

    override fun initListeners() {
        setTitleBarRightClick {
            startActivityForResult(Intent(this, RegisterActivity::class.java), REQUEST_LOGIN_CODE)
        }
        setTitleBarLeftClick {
            finish()
        }
        // Taps on these four views are sent to handleClick, which picks the action by comparing
        // the view.
        setOnClickListeners(miss_password_tv, login_bt, wechat_login_view, verification_code_view)
    }

    override fun handleClick(v: View) {
        when (v) {
            miss_password_tv -> {
                val intent = Intent(this, FindPasswordActivity::class.java)
                // The phone number currently typed is passed under the key FIND_PWS, whether or
                // not it is empty.
                intent.putExtra("FIND_PWS",login_phone_et.text.toString())
                startActivityForResult(intent, REQUEST_LOGIN_CODE)
            }
            login_bt -> {
                requestLogin()
            }
            verification_code_view -> {
                startActivityForResult(
                    Intent(this, VerificationCodeLoginActivity::class.java),
                    REQUEST_LOGIN_CODE
                )
            }
            wechat_login_view -> {
                wechatLogin()
            }
        }
    }

    // 开始登录
    private fun requestLogin() {
        // The trimmed values are kept in fields, so input made only of spaces counts as empty and
        // triggers the prompt below.
        phone = login_phone_et.text.toString().trim()
        password = login_password_et.text.toString().trim()
        val companyId = SPUtil[COMPANY_ID, ""].toString()
        val registrationId = JPushInterface.getRegistrationID(this)
        when {
            // Phone is checked first, so with both fields empty only the phone prompt shows.
            phone.isEmpty() -> {
                showToast(getString(R.string.input_phone))
            }
            password.isEmpty() -> {
                showToast(getString(R.string.input_password))
            }
            else -> {
                // On success the dialog is dismissed inside onLoginSuccess, and on failure it is
                // dismissed in the fail block.
                showLoadingDialog()
                http {
                    url = "https://server.example/login/userLogin"
                    parameterBody = FormBody.Builder()
                        .add("account", phone)
                        .add("password", password)
                        .add("companyId", companyId)
                        .add("registrationId", registrationId)
                        .build()
                    // The body is parsed as RequestBean<User>, and its data, possibly null, goes
                    // to onLoginSuccess.
                    success = { data: String? ->
                        val result =
                            Gson().fromJson<RequestBean<User>>(data, object : TypeToken<RequestBean<User>>() {}.type)
                        SPUtil.remove(PASSWORD)
                        onLoginSuccess(result.data)
                    }
                    fail = { data: String? ->
                        dismissLoadingDialog()
                        showToast(data ?: "请求错误")
                    }
                }
            }
        }

    }

    /**
     * 微信登录
     */
    fun wechatLogin() {
        // Disabling the view blocks repeated taps. Cancel and error re-enable it here, and a
        // completed auth re-enables it after the server reply in checkWeixinBindState.
        wechat_login_view.isEnabled = false
        UMShareAPI.get(this).getPlatformInfo(
            this,
            SHARE_MEDIA.WEIXIN,
            object : UMAuthListener {
                override fun onComplete(platform: SHARE_MEDIA?, action: Int, result: MutableMap<String, String>?) {
                    // WxUser is built from the raw key-value map returned by the platform.
                    val user = WxUser(result)
                    checkWeixinBindState(user)

                }

                override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                    showToast(R.string.login_error)
                    wechat_login_view.isEnabled = true

                }

                override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                    showToast(R.string.login_error)
                    wechat_login_view.isEnabled = true
                }

                override fun onStart(platform: SHARE_MEDIA?) {
                }
            }
        )
    }

    /**
     * 检查微信是否绑定
     */
    fun checkWeixinBindState(wxUser: WxUser) {
        showLoadingDialog()
        http {
            url = "https://server.example/login/wxLogin"
            // A missing token field is sent as an empty string rather than left out of the form.
            parameterBody = FormBody.Builder()
                .add("access_token", wxUser.accessToken ?: "")
                .add("expires_in", wxUser.expiration ?: "")
                .add("refresh_token", wxUser.refreshToken ?: "")
                .add("openid", wxUser.openid ?: "")
                .build()
            success = { data: String? ->
                val result =
                    Gson().fromJson<RequestBean<ThirdLogin>>(
                        data,
                        object : TypeToken<RequestBean<ThirdLogin>>() {}.type
                    )
                val thirdLogin = result.data
                when (thirdLogin?.resCode) {
                    0 -> {
                        onLoginSuccess(thirdLogin.data)
                    }
                    1 -> {
                        //未绑定，跳转绑定界面
                        val intent = Intent(this@LoginActivity, BindPhoneNumberActivity::class.java)
                        intent.putExtra("user", wxUser)
                        startActivityForResult(intent, REQUEST_LOGIN_CODE)
                    }
                }

                wechat_login_view.isEnabled = true
                dismissLoadingDialog()
            }
            fail = { data: String? ->
                wechat_login_view.isEnabled = true
                dismissLoadingDialog()
                showToast(data ?: "请求错误")
            }
        }
    }

    // 登录成功
    private fun onLoginSuccess(user: User?) {
        // The toast and onLogin run before the dialog is dismissed and the activity finishes.
        showToast(getString(R.string.login_success))
        onLogin(user)
        dismissLoadingDialog()
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_OK from registration, recovery, code login or phone binding closes login, and any
        // other result keeps it open.
        if (requestCode == REQUEST_LOGIN_CODE && resultCode == RESULT_OK) {
            finish()
        }
    }
}
