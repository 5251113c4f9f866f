/*
 * Lets the user enter an Alipay account and real name, filled in beforehand from a TradeAccount
 * passed in the intent, and submits them with the stored user token. A save click checks both
 * trimmed fields, shows a loading dialog and posts them. Both callbacks dismiss the dialog. The
 * screen closes only on success, after showing the server's message.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.TradeAccount
import kotlinx.android.synthetic.main.activity_bind_alipay.*
import okhttp3.FormBody

class BindAlipayActivity : BaseActivity<BasePresenter>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_alipay
    }

    override fun initData() {
        setTitleBarText(getString(R.string.bind_alipay))
        // Without the extra, tradeAccount is null and both fields are given null.
        val tradeAccount = intent.getParcelableExtra<TradeAccount>("TradeAccount")
        alipay_account_et.setText(tradeAccount?.alipayAccount)
        user_name_et.setText(tradeAccount?.alipayRealName)
    }

    override fun initView() {
    }

    override fun initListeners() {
        val views = arrayOf<View>(save_bt)
        setOnClickListeners(*views)
    }

    /**
     * save_bt is the only registered view, so every click here is a save.
     */
    override fun handleClick(v: View) {
        requestBindAlipay()
    }

    private fun requestBindAlipay() {
        val alipayAccount = alipay_account_et.text.toString().trim()
        val alipayRealName = user_name_et.text.toString().trim()
        // Input made only of whitespace trims to empty and gets a prompt instead of a request.
        if (alipayAccount.isNotEmpty() && alipayRealName.isNotEmpty()) {
            showLoadingDialog()
            http {
                url = "https://api.app.example/account/bindAlipayAccount"
                // The token is null when no user data is stored, and the request is still sent.
                token = DataUtils.getUserData()?.token
                parameterBody = FormBody.Builder()
                    .add("alipayAccount", alipayAccount)
                    .add("alipayRealName", alipayRealName)
                    .build()
                // The response is parsed only for msg, and its data is read as Any and left
                // unused.
                success = {
                    val b = Gson().fromJson<RequestBean<Any>>(
                        it,
                        object : TypeToken<RequestBean<Any>>() {}.type
                    )
                    b.msg.showToast()
                    dismissLoadingDialog()
                    finish()
                }
                fail = {
                    it.showToast()
                    dismissLoadingDialog()
                }
            }
        } else {
            getString(R.string.please_input_all_data).showToast()
        }
    }


}
