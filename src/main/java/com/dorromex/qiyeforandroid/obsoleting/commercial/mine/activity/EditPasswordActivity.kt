/*
 * Lets a signed-in user set a new password. The two entries are checked locally, then sent with
 * the stored companyId and the JPush registration id. On success, the token from the response
 * replaces the stored user's token, that user is saved again, and the saved "password" entry is
 * removed. The user is loaded in initData and later used for the request header and for the
 * update.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.view.View

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.User
import com.dorromex.qiyeforandroid.main.modle.UserData
import kotlinx.android.synthetic.main.activity_edit_password.*

import okhttp3.FormBody

class EditPasswordActivity : BaseActivity<BasePresenter>() {
/**
 * Null when DataUtils holds no user. The header then carries an empty token and saving is skipped.
 */
private var user:User?=null
    override fun getLayoutId(): Int = R.layout.activity_edit_password

    override fun initData() {
        user=DataUtils.getUserData()
    }

    override fun initView() {
        setTitleBarText(getString(R.string.set_password))
    }

    override fun initListeners() {
        setOnClickListeners(confirm_bt)
    }

    override fun handleClick(v: View) {
        when (v) {
            confirm_bt -> {
                requestEditPassword()
            }
        }
    }

    private fun requestEditPassword() {
        val newPassword = new_password_et.text.toString()
        val confirmPassword = confirm_password_et.text.toString()
        val registrationId = JPushInterface.getRegistrationID(this@EditPasswordActivity)
        // Falls back to an empty string when no companyId has been stored.
        val companyId = SPUtil.get("companyId", "").toString()

        // Checks run in order, and only the first failure is reported: new password empty,
        // confirmation empty, then mismatch.
        if (newPassword.isEmpty()) {
            showToast(getString(R.string.input_new_password))
        } else if (confirmPassword.isEmpty()) {
            showToast(getString(R.string.input_password_again))
        } else if (newPassword != confirmPassword) {
            showToast(getString(R.string.error_password))
        } else {
            http {
                url = "https://api.example/login/changePassword"
                // The token travels as a "token" header here, with the empty string used when
                // there is no user.
                headers = mutableListOf(Pair("token", user?.token ?: ""))
                parameterBody = FormBody.Builder()
                        .add("newPassword", newPassword)
                        .add("companyId", companyId)
                        .add("registrationId", registrationId)
                        .build()
                // The body is parsed as RequestBean<UserData>. A missing data or user yields a
                // null token, which is still written into user before saving.
                success = {
                    val bean = Gson().fromJson<RequestBean<UserData>>(it, object : TypeToken<RequestBean<UserData>>() {}.type)
                    user?.token = bean.data?.user?.token
                    user?.let {
                        DataUtils.saveUserInfo(it)
                    }
                    SPUtil.remove("password")
                    showToast(getString(R.string.edit_password_success))
                    finish()
                }
                fail = {
                    showToast(it ?: "请求错误")
                }
            }
        }
    }

}
