/*
 * Gives login screens a shared onLogin that saves the logged-in user and resets app state. It also
 * provides a helper that announces login changes through a local broadcast.
 */
package com.dorromex.qiyeforandroid.main.activity

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import cn.jpush.android.api.JPushInterface
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.utils.SPUtil
import com.vallero.tiancheng_utils.utils.log
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.ACCOUNT
import com.dorromex.qiyeforandroid.main.CURRENT_USER
import com.dorromex.qiyeforandroid.main.AppContext
import com.dorromex.qiyeforandroid.main.AppDataIniter
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.User

abstract class BaseLoginActivity :BaseActivity<BasePresenter>(){

    /**
     * 登陆后要保存一系列东西
     * 1.SP的account
     * 2.SP的current_user
     * 3.user信息
     * 4.恢复jpush推送
     * 5.初始化数据库
     *
     */
    fun onLogin(user: User?) {
        showToast(getString(R.string.login_success))
        // Both keys get the account, or an empty string when the user or account is null. The user
        // info is saved only for a non-null user.
        SPUtil.put(ACCOUNT,user?.account ?: "" )
        SPUtil.put(CURRENT_USER,user?.account ?: "" )
        user?.let { DataUtils.saveUserInfo(it) }
        log("token",user?.token ?:"" )
        // Stored companies are deleted here, while initDataBase runs last, after the login
        // broadcast has gone out.
        AppDataBase.getInstance().companyDao().delete()
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this)
        }
        ////登录成功后刷新
        sendMessage("isLogin")
        AppDataIniter(this).initDataBase()
    }

    /**
     * Sends an in-process broadcast with action login and the message in the login extra; only
     * receivers registered with LocalBroadcastManager get it.
     */
    fun sendMessage(message: String) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContext.getContext())
        val intent = Intent().putExtra("login", message)
        intent.action = "login"
        localBroadcastManager.sendBroadcast(intent)

    }
}
