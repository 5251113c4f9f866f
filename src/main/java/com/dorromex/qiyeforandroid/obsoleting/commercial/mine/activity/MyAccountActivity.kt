/*
 * Shows the user's withdrawal account and balance, and sends taps to the withdrawal rules page,
 * transaction history, account binding, withdrawal and invite screens. Each onResume calls
 * getTradeAccount. It posts an empty form with the stored user token, parses the reply into a
 * TradeAccount, fills the two text views and caches the result in tradeAccount. The bind and
 * withdraw screens get that cached account as an intent extra, so they see whatever the last
 * successful fetch returned.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.content.Intent
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.activity.WebViewActivity
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.TradeAccount
import com.dorromex.qiyeforandroid.obsoleting.console.activity.InviteCodeActivity
import kotlinx.android.synthetic.main.activity_my_account.*
import okhttp3.FormBody

class MyAccountActivity : BaseActivity<BasePresenter>() {

    /**
     * Null until the first successful fetch, so a tap on bind or withdraw before then puts a null
     * extra into the intent.
     */
    private var tradeAccount: TradeAccount? = null

    override fun initData() {
        setTitleBarText(getString(R.string.my_account))
    }

    override fun initView() {
    }

    override fun initListeners() {
        setOnClickListeners(
            deposit_regulation_tv,
            transaction_history_tv,
            bind_account_cl,
            withdraw_deposit_bt,
            go_share_tv
        )
    }

    /**
     * Matches the clicked view by identity against the views registered in initListeners. A view
     * not listed there falls through the when and does nothing.
     */
    override fun handleClick(v: View) {
        when (v) {
            deposit_regulation_tv -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("webUrl", "doc.app.example/withdrawal-rules.html")
                startActivity(intent)
            }
            transaction_history_tv -> {
                val intent = Intent(this, TransactionHistoryActivity::class.java)
                startActivity(intent)
            }
            bind_account_cl -> {
                val intent = Intent(this, BindAlipayActivity::class.java)
                intent.putExtra("TradeAccount",tradeAccount)
                startActivity(intent)
            }
            withdraw_deposit_bt -> {
                val intent = Intent(this, WithdrawActivity::class.java)
                intent.putExtra("TradeAccount",tradeAccount)
                startActivity(intent)
            }
            go_share_tv -> {
                startActivity(Intent(this, InviteCodeActivity::class.java))
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.activity_my_account

    private fun getTradeAccount() {
        showLoadingDialog()
        http {
            setUrl("https://api.app.example/account/getWithdrawalAccountInfo")
            val userData = DataUtils.getUserData()
            setToken(userData?.token)
            // The body carries no fields, so the request relies on the token set above to identify
            // the user.
            setParameterBody(
                FormBody.Builder()
                    .build()
            )
            setSuccess {
                // The anonymous TypeToken keeps the generic RequestBean<TradeAccount> type for
                // Gson, which a plain class literal would lose to erasure.
                val bean: RequestBean<TradeAccount?> = Gson().fromJson(it, object :
                    TypeToken<RequestBean<TradeAccount>>() {}.type)
                val data = bean.data
                // Shows the unbind label when the account is null or its alipayAccount is null.
                alipay_account_tv.text = data?.alipayAccount ?: getString(R.string.unbind)
                balance_tv.text = data?.balance.toString()
                tradeAccount = data
                dismissLoadingDialog()
            }
            setFail {
                showToast(it)
                dismissLoadingDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in initData refreshes the account and balance each time the
        // user comes back from the bind or withdraw screens.
        getTradeAccount()
    }

}
