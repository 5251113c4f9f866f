/*
 * Shows the signed-in user's account trade records as a paged list with pull-to-refresh, load-more
 * and a trade-type filter. Every trigger goes through getTradeHistory, which sets the page number,
 * posts a form request with the user's token, and merges the parsed records into the list the
 * adapter was built around. Refreshes and filter changes restart at page 1 and replace the rows,
 * while load-more appends the next page. The page counter, filter and first-load flag are shared
 * between the triggers and the response callbacks.
 */
package com.dorromex.qiyeforandroid.obsoleting.commercial.mine.activity

import android.support.v4.content.ContextCompat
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
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.HistoryEntity
import com.dorromex.qiyeforandroid.obsoleting.commercial.mine.adapter.TransactionListAdapter
import kotlinx.android.synthetic.main.activity_transaction_record.*

import okhttp3.FormBody

/**
 * @description 交易记录页面
 *
 */
class TransactionHistoryActivity : BaseActivity<BasePresenter>() {

    /**
     * Page of the latest request: reset to 1 by a refresh, raised by load-more and lowered again
     * when a load-more fails.
     */
    private var page = 1

    private val pageSize = 10

    /**
     * Sent as tradeType; starts as ALL and then holds whatever value the bottom dialog last
     * selected.
     */
    private var tradeType = "ALL"

    /**
     * Stays true until the first response, success or failure, so only refreshes before then show
     * the loading dialog.
     */
    private var isFirst = true

    /**
     * This same list instance is handed to the adapter, so it is cleared and filled in place and
     * never reassigned.
     */
    private var data: MutableList<HistoryEntity> = ArrayList()

    override fun initData() {
        getTradeHistory(true)
    }

    override fun initWidgets() {
        setTitleBarText(getString(R.string.transaction_history))
        recorded_arl.setColorSchemeColors(ContextCompat.getColor(this, R.color.default_blue))
        //创建默认的线性LayoutManager
        recorded_arv.layoutManager = LinearLayoutManager(this)
        //添加android自带的分割线
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        //修改分割线颜色
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(this, R.drawable.line_shape)!!)

        recorded_arv.addItemDecoration(dividerItemDecoration)

        recorded_arv.adapter = TransactionListAdapter({ }, data)
    }

    override fun initListeners() {
        bottom_dialog_view.setOnSelectListener {
            tradeType = it
            // A new filter restarts at page 1 and replaces the current rows.
            getTradeHistory(true)
        }

        recorded_arl.setOnRefreshListener {
            getTradeHistory(true)
        }

        recorded_arv.setOnLoadMoreListener {
            getTradeHistory(false)
        }
    }

    private fun getTradeHistory(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
            if (isFirst) {
                showLoadingDialog()
            }
        } else {
            page++
        }
        http {
            setUrl("https://service.example/account/getAccountTradeRecordList")
            setToken(DataUtils.userData?.token)
            setParameterBody(
                FormBody.Builder()
                    .add("page", page.toString() + "")
                    .add("pageSize", pageSize.toString() + "")
                    .add("tradeType", tradeType)
                    .build()
            )
            setSuccess { s ->
                isFirst = false
                val bean: RequestBean<List<HistoryEntity>> = Gson().fromJson(
                    s,
                    object: TypeToken<RequestBean<List<HistoryEntity>>>() {}.type
                )

                // Refresh replaces the rows; load-more keeps them and appends after them.
                if (isRefresh) {
                    data.clear()
                }
                bean.data?.let { data.addAll(it) }

                recorded_arv.adapter?.notifyDataSetChanged()

                // A full page is taken to mean more remain: with pageSize 10, a reply of 10
                // records keeps load-more on, while 7 records or a missing data field turns it
                // off.
                recorded_arv.hasNextPage((bean.data?.size ?: 0) >= pageSize)
                dismissLoadingDialog()
                recorded_arl.isRefreshing = false
            }
            // A failed load-more undoes its page increment so the next attempt asks for the same
            // page, and another page is still reported as available.
            setFail { s ->
                if (!isRefresh) page--
                showToast(s)
                isFirst = false
                dismissLoadingDialog()
                recorded_arv.hasNextPage(true)

                recorded_arl.isRefreshing = false
            }
        }
    }


    override fun initView() {
    }

    override fun handleClick(v: View) {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transaction_record
    }
}
