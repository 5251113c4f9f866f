/*
 * Shows the current user's top-up payment records in a paged list with pull-to-refresh and
 * load-more. initView binds the adapter to the shared data list, initListeners sends both gestures
 * to getPaymentHistory, and initData loads the first page. Each request posts page and pageSize
 * with the user's token and parses the reply through TopUpHistoryActivityPaymentToken. The reply
 * then updates data, the next-page flag and the refresh spinner.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.activity

import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.google.gson.Gson
import com.vallero.tiancheng_utils.BasePresenter
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseActivity
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.PaymentHistoryBean
import com.dorromex.qiyeforandroid.obsoleting.console.adapter.TopUpListAdapter

import kotlinx.android.synthetic.main.activity_top_up_history.*

import okhttp3.FormBody

class TopUpHistoryActivity : BaseActivity<BasePresenter>() {
    /**
     * One-based page number sent with each request; a refresh resets it and a load-more advances
     * it.
     */
    private var page = 1
    private val pageSize = 10
    var data = mutableListOf<PaymentHistoryBean>()
    override fun getLayoutId(): Int {
        return R.layout.activity_top_up_history
    }

    override fun initView() {
        top_up_srl.setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
        setTitleBarText(getString(R.string.top_up_history))
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.line14_shape)
        if (drawable != null) dividerItemDecoration.setDrawable(drawable)
        top_up_arv.layoutManager = LinearLayoutManager(this)
        // The adapter keeps this same list, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        top_up_arv.adapter = TopUpListAdapter(data)
        top_up_arv.addItemDecoration(dividerItemDecoration)
    }

    override fun initListeners() {
        top_up_srl.setOnRefreshListener { getPaymentHistory(true) }
        top_up_arv.setOnLoadMoreListener { getPaymentHistory(false) }
    }

    override fun initData() {
        getPaymentHistory(true)
    }

    private fun getPaymentHistory(isRefresh: Boolean) {
        // A refresh restarts at page 1; otherwise the next page is requested, e.g. after pages 1
        // and 2 a load-more asks for 3.
        if (isRefresh) page = 1 else page++
        val url = "https://backend.example/order/findAppOrderRecordList"
        http {
            setUrl(url)
            setToken(DataUtils.getUserData()?.token)
            setParameterBody(
                FormBody.Builder()
                    .add("page", page.toString())
                    .add("pageSize", pageSize.toString())
                    .build()
            )
            setSuccess { response ->
                val resultBeanData =
                    Gson().fromJson<RequestBean<List<PaymentHistoryBean>>>(response, TopUpHistoryActivityPaymentToken().type)
                // A refresh replaces the list, while a load-more appends to it.
                if (isRefresh) data.clear()
                resultBeanData.data?.let { data.addAll(it) }
                // A full page means more may follow: 10 items gives true, 7 gives false, and null
                // data counts as 0, giving false.
                top_up_arv.hasNextPage(resultBeanData.data?.size ?: 0 >= pageSize)
                top_up_arv.adapter?.notifyDataSetChanged()
                top_up_srl.isRefreshing = false
            }
            // On failure a load-more rolls page back so the same page is requested again, and
            // next-page stays on to allow that retry.
            setFail { errorCode ->
                if (!isRefresh) page--
                showToast(errorCode)
                top_up_arv.hasNextPage(true)
                top_up_srl.isRefreshing = false
            }
        }
    }


    override fun handleClick(v: View) {
    }

}
