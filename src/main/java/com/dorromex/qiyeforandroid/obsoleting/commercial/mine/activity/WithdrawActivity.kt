/*
 * Lets the user request a withdrawal of a typed amount to the account shown on screen. The account
 * and balance come from a TradeAccount passed as an intent extra. Pressing the button sends the
 * trimmed amount with the user's token; a success shows the server's message and closes the
 * screen.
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
import kotlinx.android.synthetic.main.activity_withdraw.*

import okhttp3.FormBody

/**
 * @description 提现页面
 *
 */
class WithdrawActivity : BaseActivity<BasePresenter>() {

    override fun initWidgets() {


        // The extra may be absent, so the reads below use safe calls.
        val data = intent.getParcelableExtra<TradeAccount>("TradeAccount")

        alipay_account_tv.text = data?.alipayAccount
        may_withdraw_tv.text = data?.balance.toString()
        setTitleBarText(getString(R.string.withdraw))
    }

    override fun initView() {
    }

    override fun initData() {
    }

    override fun initListeners() {
        setOnClickListeners(immediately_withdraw_bt)
    }

    /**
     * Only the withdraw button is registered, so any click starts a request.
     */
    override fun handleClick(v: View) {
        requestWithdraw()
    }

    private fun requestWithdraw() {
        val str = sum_et.text.toString().trim()

        // Only emptiness is checked here; the amount text is sent exactly as typed.
        if (str.isNotEmpty()) {
            showLoadingDialog()
            http {

                setUrl("https://service.example/account/applyWithdrawal")
                setToken(DataUtils.userData?.token)

                setParameterBody(
                    FormBody.Builder()
                        .add("amount", str)
                        .build()
                )
                setSuccess {
                    val bean =
                        Gson().fromJson<RequestBean<Any>>(it, object : TypeToken<RequestBean<Any>>() {}.type)
                    showToast(bean.msg)
                    dismissLoadingDialog()
                    finish()
                }
                // On failure the screen stays open with the amount still entered, so it can be
                // sent again.
                setFail {
                    showToast(it)
                    dismissLoadingDialog()
                }
            }

        } else {
            showToast(getString(R.string.please_input_alipay))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }
}
