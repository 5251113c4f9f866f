/*
 * Shows the user's services in a list and lets them pay for one through Alipay or WeChat Pay. The
 * list is loaded into a list that the adapter shares. Picking a service opens a pay dialog, and
 * its choice goes to requestPay, which creates an order and passes the response to the matching
 * payment helper. Alipay reports back through a callback. WeChat results arrive as a local
 * broadcast, caught by PaySuccessReceiver, which is registered in initData and unregistered in
 * onDestroy. A successful payment on either path reloads the list.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorvivia.qdq.PayUtils
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.PayInfo
import com.dorromex.qiyeforandroid.main.modle.PaymentModeEntity
import com.dorromex.qiyeforandroid.main.modle.ServiceEntity
import com.dorromex.qiyeforandroid.main.view.DialogUtils
import com.dorromex.qiyeforandroid.obsoleting.console.adapter.ServiceListAdapter
import com.dorromex.qiyeforandroid.personal.activity.QuicklyCreateWebsite
import kotlinx.android.synthetic.main.activity_service_management.*

import okhttp3.FormBody

//服务管理
class ServiceManagementActivity : BaseActivity<BasePresenter>() {
    override fun initView() {
    }

    override fun handleClick(v: View) {

    }

    private var localBroadcastManager: LocalBroadcastManager? = null
    private var receiver: PaySuccessReceiver? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_service_management
    }

    override fun initData() {
        // The receiver is registered before the first load, so a WeChat pay result broadcast is
        // caught for as long as the activity lives.
        localBroadcastManager = LocalBroadcastManager.getInstance(this)
        receiver = PaySuccessReceiver()
        val intentFilter = IntentFilter()
        // Only broadcasts with this action reach PaySuccessReceiver.
        intentFilter.addAction("wechat_pay_success")
        localBroadcastManager?.registerReceiver(receiver?: PaySuccessReceiver(), intentFilter)
        getServiceList()
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.service_management))
        val topUpHistory = getString(R.string.top_up_history)
        setTitleBarRightText(topUpHistory)
        setTitleBarRightColor(R.color.blue)

        val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line_shape)
        if (drawable != null) {
            divider.setDrawable(drawable)
        }
        service_rv.layoutManager = LinearLayoutManager(this)
        // The adapter gets three callbacks: one opens the pay dialog, one opens the quick website
        // page, and the last does nothing.
        service_rv.adapter =
            ServiceListAdapter(data, { serviceEntity ->
                DialogUtils.showPayDialog(this, serviceEntity) {
                    // requestPay takes a PaymentModeEntity, so this `this` is the pay callback's
                    // receiver, not the activity.
                    requestPay(this)
                }

            }, {
                startActivity(Intent(this, QuicklyCreateWebsite::class.java))
            }, {
            })
        service_rv.addItemDecoration(divider)
    }

    override fun initListeners() {
        setTitleBarRightClick {
            startActivity(Intent(this, TopUpHistoryActivity::class.java))
        }
    }

    /**
     * The adapter holds this same list object, so loads clear and refill it in place rather than
     * assigning a new list.
     */
    private var data: MutableList<ServiceEntity> = mutableListOf()

    private fun getServiceList() {
        showLoadingDialog()
        http {
            this.url = "https://api.example/mcPro/getProCompanyList"
            this.token = DataUtils.getUserData()?.token
            this.parameterBody = FormBody.Builder()
                .build()
            // When the parsed data is null, the current list stays as it is, but the loading
            // dialog is still dismissed.
            this.success = {
                val fromJson: RequestBean<List<ServiceEntity>> =
                    Gson().fromJson(it, object : TypeToken<RequestBean<List<ServiceEntity>>>() {}.type)
                val data1 = fromJson.data
                if (data1 != null) {
                    data.clear()
                    data.addAll(data1)

                    // The safe call skips the refresh if no adapter has been set yet.
                    service_rv.adapter?.notifyDataSetChanged()
                }

                dismissLoadingDialog()
            }
            fail = {
                showToast(it)
                dismissLoadingDialog()
            }
        }

    }

    private fun requestPay(c: PaymentModeEntity) {
        showLoadingDialog()
        // Builds a one-item JSON array by hand; for example, goodsId g1 and num 2 give
        // [{"goodsId":"g1","num":2}].
        val b = "[{\"goodsId\":\"" + c.goodsId + "\",\"num\":" + c.num + "}]"
        http {
            this.url = "https://api.example/order/createOrderAndPay"
            this.token = DataUtils.getUserData()?.token
            this.parameterBody = FormBody.Builder()
                .add("terminalType", "APP_ANDROID")
                .add("goodsListStr", b)
                .add("payType", c.payType)
                .build()
            success = {
                val fromJson: RequestBean<PayInfo> = Gson().fromJson(it, object : TypeToken<RequestBean<PayInfo>>() {}.type)
                println(fromJson)
                val data1 = fromJson.data
                if (data1?.payType == "ALIPAY") {
                    // The full raw response text is handed to the Alipay helper, not the parsed
                    // data1. Status "9000" counts as success and reloads the list, "6001" as
                    // cancelled, and any other status as failure.
                    PayUtils.aliPay(it ?: "", this@ServiceManagementActivity) { status ->
                        when (status) {
                            "9000" -> {
                                getServiceList()
                                showToast("支付成功")
                            }
                            "6001" -> {
                                showToast("已经取消支付")
                            }
                            else -> {
                                showToast("支付失败")
                            }
                        }
                    }
                } else {
                    // Any payType other than ALIPAY, including when data1 is null, goes to WeChat
                    // Pay, whose result arrives later through PaySuccessReceiver.
                    PayUtils.wxPay(it!!, this@ServiceManagementActivity)
                }
                dismissLoadingDialog()
            }
            fail = {
                dismissLoadingDialog()
                showToast(it)
            }
        }
    }

    inner class PaySuccessReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing extra falls back to 100 and a null intent gives null, and both end as
            // failure. Code 0 is success and reloads the list, and -2 is cancelled.
            val code = intent?.getIntExtra("pay_data", 100)
            if (code == null || code != 0) {
                if (code == null || code != -2) {
                    showToast("支付失败")
                } else {
                    showToast("已经取消支付")
                }
            } else {
                getServiceList()
                showToast("支付成功")
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()

        // This removes the receiver instance registered in initData.
        localBroadcastManager?.unregisterReceiver(receiver?: PaySuccessReceiver())
    }
}
