/*
 * Concrete `DataIniter` whose task list seeds the local database with a built-in help message
 * type. It also holds an auto-login routine that sends the saved credentials again and refreshes
 * the stored user. Each unit of work is wrapped in `beginTask`/`finishTask`, so the base class's
 * counter drops back to zero only once every piece is done.
 */
package com.dorromex.qiyeforandroid.main

import android.content.Context

import cn.jpush.android.api.JPushInterface

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.StringUtils
import com.vallero.tiancheng_utils.utils.showToast
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.MessageType
import com.dorromex.qiyeforandroid.main.modle.User

import okhttp3.FormBody

class AppDataIniter(context: Context) : DataIniter(context) {
    override fun addTask() {
        initDataBase()
    }

    fun initDataBase() {
        beginTask()
        // The lookup by `MSG_TYPE_HELP` means the help row is inserted only once, so running
        // initialisation again does not add a duplicate.
        AppDataBase.getInstance().messageTypeDao().run {
            if (queryMessageType(MSG_TYPE_HELP) == null) {
                insert(MessageType(MSG_TYPE_HELP, MSG_TYPE_HELP, "欢迎加入企动圈", null, 0, 1, 0, "一分钟带你了解更多功能"))
            }
        }
        // The work above is synchronous, so this call balances `beginTask` within the same call to
        // `addTask`.
        finishTask()
    }

    fun initUserData() {
    }


    private fun autoLogin() {
        // This runs only when a stored user exists and its token is not empty; otherwise no task
        // is begun and the counter is left alone.
        DataUtils.getUserData()?.run user@{
            if (!StringUtils.isEmpty(this.token)) {
                // The task is counted before the request goes out, so the counter cannot reach
                // zero until the success or fail callback runs.
                beginTask()
                // A missing preference falls back to "", so each form field is still sent,
                // possibly empty.
                val account = SPUtil.get(ACCOUNT, "").toString()
                val password = SPUtil.get(PASSWORD, "").toString()
                val jpushId = JPushInterface.getRegistrationID(context)
                val companyId = SPUtil.get(COMPANY_ID, "").toString()

                http {
                    url = "https://app.example/login/userLogin"
                    token = this@user.token
                    parameterBody = FormBody.Builder()
                        .add("account", account)
                        .add("password", password)
                        .add("companyId", companyId)
                        .add("registrationId", jpushId)
                        .build()

                    // On success, the login flag is set and the response is parsed as
                    // `RequestBean<User>`. The user is saved only when `data` is not null, the
                    // company table is cleared, and push is resumed if it had been stopped.
                    success = {
                        SPUtil.put(IS_LOGIN, true)
                        val bean: RequestBean<User> = Gson().fromJson(it, object : TypeToken<RequestBean<User>>() {}.type)
                        bean.data?.let { user -> DataUtils.saveUserInfo(user) }
                        AppDataBase.getInstance().companyDao().delete()
                        if (JPushInterface.isPushStopped(context)) {
                            JPushInterface.resumePush(context)
                        }
                        finishTask()
                    }

                    // Both callbacks end with `finishTask`. Without it here, the count would stay
                    // above zero and only the base class's 60-second timeout would report the end.
                    fail = {
                        showToast(it ?: "请求错误")
                        finishTask()
                    }
                }
            }
        }

    }

}
