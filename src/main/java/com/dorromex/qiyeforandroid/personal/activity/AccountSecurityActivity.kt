/*
 * Runs the account security screen, which loads whether a WeChat account is bound, lets the user
 * bind or unbind it, opens password setup and logs out. initData asks the server for the bound
 * third-party account, and showWeixinBindInfo turns the answer into the bindWeixin flag and the
 * label of bind_tv. handleClick reads that flag to choose between the unbind dialog and the WeChat
 * authorization flow. On success, bind and unBind each call showWeixinBindInfo again so the flag
 * and the label stay in step. Logging out clears stored user data, broadcasts "isLoginOut"
 * locally, stops push and closes the screen.
 */
package com.dorromex.qiyeforandroid.personal.activity

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.TextView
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
import com.dorromex.qiyeforandroid.main.AppContext
import com.dorromex.qiyeforandroid.main.data.AppDataBase
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.isLogin
import com.dorromex.qiyeforandroid.main.modle.ThirdBind
import com.dorromex.qiyeforandroid.main.modle.WxUser
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity.SetPasswordActivity
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import okhttp3.FormBody

class AccountSecurityActivity :BaseActivity<BasePresenter>(){

    /**
     * Starts false and is changed only by showWeixinBindInfo, so a tap on bind_tv before the
     * server answers starts binding, not unbinding.
     */
    private var bindWeixin: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_account_security
    }

    override fun initView() {
        setTitleBarTextResource(R.string.account_security)
        // The logout branch in handleClick can only be reached when the user is logged in, because
        // the button is hidden otherwise.
        if(!isLogin())
            findViewById<Button>(R.id.login_out_bt).visibility=View.GONE
    }

    override fun initData() {
        getBindThirdAccount()
        // A missing user or a null hasPwd counts as false here, which hides has_pwd_tv.
        if(!(DataUtils.getUserData()?.hasPwd?:false)){
            findViewById<TextView>(R.id.has_pwd_tv).visibility=View.GONE
        }
    }

    override fun initListeners() {
        setOnClickListeners(findViewById<TextView>(R.id.edit_password_tv),
                findViewById<TextView>(R.id.bind_tv),
                findViewById<Button>(R.id.login_out_bt))
    }

    override fun handleClick(v: View) {
        // Each branch compares the tapped view with the one returned by findViewById, so the same
        // view instance matches its own branch.
        when(v){
            findViewById<TextView>(R.id.edit_password_tv)->{
                startActivity(Intent(this, SetPasswordActivity::class.java))
            }
            findViewById<TextView>(R.id.bind_tv)->{
                if(bindWeixin) unBindConfirm() else bindWx()
            }
            findViewById<Button>(R.id.login_out_bt)->{
                // The stored credentials are removed before the broadcast goes out, and finish
                // comes last, after push has been stopped.
                AppDataBase.getInstance().userDao().update("")
                SPUtil.remove("current_user")
                SPUtil.remove("account")
                SPUtil.remove("password")
                sendMessage("isLoginOut")
                JPushInterface.stopPush(this)
                finish()
            }
        }
    }

    fun bindWx(){
        // Only onComplete goes on to the server call. A cancel or an error shows bind_error, and
        // onStart does nothing.
        UMShareAPI.get(this).getPlatformInfo(this,SHARE_MEDIA.WEIXIN,object : UMAuthListener{
            override fun onComplete(platform: SHARE_MEDIA?, action: Int, result: MutableMap<String, String>?) {
                val user = WxUser(result)
                bind(user)
            }
            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                showToast(R.string.bind_error)
            }
            override fun onStart(p0: SHARE_MEDIA?) { }
            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                showToast(R.string.bind_error)
            }
        })


    }

    private fun getBindThirdAccount() {
            http {
                // Sends an empty form with the current token. The UI is only updated when the
                // response reports success; on any other answer bind_tv keeps its layout state.
                url = "https://service.example/login/getBindThirdAccount"
                token=DataUtils.getUserData()?.token
                autoLogin=true
                parameterBody=FormBody.Builder().build()
                success = {
                    val bean = Gson().fromJson<RequestBean<ThirdBind>>(it, object : TypeToken<RequestBean<ThirdBind>>() {}.type)
                    if(bean.isSuccess){
                        showWeixinBindInfo(bean.data?.weixin)
                    }
                }
                fail = {
                    dismissLoadingDialog()
                }

            }
    }

    private fun showWeixinBindInfo(wxUser: WxUser?) {
        val bindTv = findViewById<TextView>(R.id.bind_tv)
        // bind_tv is enabled whenever a result is shown, whether the account is bound or not.
        bindTv.isEnabled=true
        if (wxUser !=null){
            bindWeixin=true
            findViewById<TextView>(R.id.weixin_name_tv).text=wxUser.nickname
            findViewById<TextView>(R.id.bind_tv).text=getString(R.string.remove_bind)
        }else{
            bindWeixin=false
            findViewById<TextView>(R.id.weixin_name_tv).text=""
            findViewById<TextView>(R.id.bind_tv).text=getString(R.string.bind_wechat)
        }
    }

    private fun bind(user:WxUser){
        http {
            showLoadingDialog()
            url = "https://service.example/user/bindWeiXin"
            token=DataUtils.getUserData()?.token
            // Null WeChat fields are sent as empty strings, so a null refreshToken goes out as
            // refresh_token with an empty value.
            parameterBody=FormBody.Builder()
                    .add("access_token",user.accessToken?:"")
                    .add("expires_in",user.expiration?:"")
                    .add("refresh_token",user.refreshToken?:"")
                    .add("openid",user.openid?:"")
                    .build()
            // The server's message is shown in every case. On success the screen is filled from
            // the local WeChat result, so the nickname shown comes from WeChat, not from the
            // server response.
            success = {
                dismissLoadingDialog()
                val bean = Gson().fromJson<RequestBean<*>>(it, object : TypeToken<RequestBean<*>>() {}.type)
                showToast(bean.msg)
                if(bean.isSuccess){
                    showWeixinBindInfo(user)
                }
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    private fun unBindConfirm() {
        // The cancel button has a null listener, so it only closes the dialog. Only confirm calls
        // unBind.
        AlertDialog.Builder(this).setMessage(resources.getString(R.string.remove_bind_mg))
                .setNegativeButton(R.string.cancel,null)
                .setPositiveButton(R.string.confirm){
                    _,_->
                    unBind()
                }
                .show()

    }

    private fun unBind() {
        http {
            showLoadingDialog()
            url = "https://service.example/user/unbindWeiXin"
            token=DataUtils.getUserData()?.token
            parameterBody=FormBody.Builder()
                    .build()
            success = {
                dismissLoadingDialog()
                val bean = Gson().fromJson<RequestBean<*>>(it, object : TypeToken<RequestBean<*>>() {}.type)
                showToast(bean.msg)
                if(bean.isSuccess){
                    // Passing null sets bindWeixin to false, clears the name and switches the
                    // label back to bind_wechat.
                    showWeixinBindInfo(null)
                }
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }



    private fun sendMessage(message: String) {
        // The intent has the action "login" and carries the message under the extra "login", so
        // receivers filter on that action and read that key.
        val broadcastManager = LocalBroadcastManager.getInstance(AppContext.context)
        val intent = Intent().putExtra("login", message)
        intent.action = "login"
        broadcastManager.sendBroadcast(intent)
    }



}
