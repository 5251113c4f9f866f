/*
 * Shows a paged list of customer messages for one message type and company, filtered by an
 * optional start and end date. The list is sent to the server as form fields. loadData reads both
 * arguments and then loads the first page. A swipe refresh, clearing the dates, picking an end
 * date or returning from the details screen each reload from page one. Scrolling to the end loads
 * the next page. The page counter and the message list are shared by all these paths.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.fragment

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.google.gson.Gson
import com.vallero.tiancheng_utils.http.http
import com.vallero.tiancheng_utils.model.RequestBean
import com.vallero.tiancheng_utils.utils.DatePickerUtil
import com.vallero.tiancheng_utils.utils.TimeUtil
import com.vallero.tiancheng_utils.utils.showToast
import com.vallero.tiancheng_utils.view.BaseFragment
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.data.DataUtils
import com.dorromex.qiyeforandroid.main.modle.CustomerMessage
import com.dorromex.qiyeforandroid.main.modle.PageBean
import com.dorromex.qiyeforandroid.message.adapter.CustomerMessageAdapter
import com.dorromex.qiyeforandroid.obsoleting.console.activity.ComplaintDetailsActivity
import kotlinx.android.synthetic.main.fragment_customer_message.*
import okhttp3.FormBody
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CustomerMessageFragment : BaseFragment() {

    /**
     * One-based page number. It is raised before a load-more request and lowered again if that
     * request fails.
     */
    private var page = 1
    private var messageType = ""
    private var companyId = ""
    /**
     * The adapter holds this same list instance, so it is only cleared and appended in place.
     */
    private var data = mutableListOf<CustomerMessage>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_customer_message
    }

    override fun hasTitleBar(): Boolean {
        return false
    }

    override fun loadData() {
        // Both arguments are required: a missing key throws a NullPointerException here.
        messageType = arguments?.getString("message_type")!!
        companyId = arguments?.getString("companyId")!!
        requestCustomerConsultList(true)
    }

    override fun initViews() {

        customer_message_rv.layoutManager = LinearLayoutManager(activity)
        customer_message_rv.adapter = CustomerMessageAdapter(data) {
            val intent = Intent(activity, ComplaintDetailsActivity::class.java)
            intent.putExtra("object", it)
            // Request code 101 is matched in onActivityResult so the list reloads after the
            // details screen closes.
            startActivityForResult(intent, 101)
        }
        customer_message_srl.setColorSchemeColors(ContextCompat.getColor(activity!!, R.color.default_blue))
    }

    override fun initListeners() {
        val array = arrayOf<View>(
            start_time_et,
            end_time_et
        )
        setClickListeners(*array)

        all_iv.setOnClickListener {
            start_time_et.setText("")
            end_time_et.setText("")
            requestCustomerConsultList(true)
        }


        customer_message_srl.setOnRefreshListener {
            requestCustomerConsultList(true)
        }

        customer_message_rv.setOnLoadMoreListener {
            requestCustomerConsultList(false)
        }
    }

    override fun onViewClick(v: View) {
        when {
            v === start_time_et -> {
                // The start picker's latest allowed date is the current end date, so the start
                // cannot fall after the end.
                val toDate = TimeUtil.toDate(
                    end_time_et.text.toString(), SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    )
                )
                showDataPicker(true, null, toDate)
            }
            v === end_time_et -> {
                val toDate = TimeUtil.toDate(
                    start_time_et.text.toString(), SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault()
                    )
                )
                // The end picker allows dates from the chosen start date up to today.
                showDataPicker(false, toDate, Date())
            }
        }
    }


    /**
     * 时间选择器
     */
    private fun showDataPicker(isStart: Boolean, minDate: Date?, maxDate: Date?) {
        val dataTime = TimeUtil.getDataTime("yyyy-MM-dd")
        DatePickerUtil.createDatePicker(
            activity!!,
            dataTime, minDate, maxDate, {
                // Only picking an end date reloads the list; a start date alone just fills the
                // field.
                if (isStart) {
                    start_time_et.setText(it)
                } else {
                    end_time_et.setText(it)
                    requestCustomerConsultList(true)
                }
            }, {

            })
    }


    /**
     * 请求消息列表
     */
    private fun requestCustomerConsultList(isRefresh: Boolean) {
        // A refresh resets to page 1. A load-more moves, for example, from 3 to 4, and a failure
        // returns it to 3.
        if (isRefresh) {
            page = 1
        } else {
            page++
        }

        val startDate = start_time_et.text.toString()
        val endDate = end_time_et.text.toString()

        http {
            this.url = "https://api.example/msg/findAllMsgList"
            this.token = DataUtils.getUserData()?.token
            this.parameterBody = FormBody.Builder().add("msgType", messageType)
                .add("page", "$page")
                .add("companyId", companyId)
                .add("startDate", startDate)
                .add("endDate", endDate)
                .build()

            this.success = {
                val bean = Gson().fromJson<RequestBean<PageBean<CustomerMessage>>>(it, CustomerMessageTypeToken().type)

                if (isRefresh) {
                    data.clear()
                }
                bean.data?.let { pageBean ->
                    data.addAll(pageBean.lists)
                    customer_message_rv?.adapter?.notifyDataSetChanged()
                }
                customer_message_rv?.hasNextPage(data.size < (bean.data?.count ?: 0))
                customer_message_srl?.isRefreshing = false
            }

            // A failed load-more restores the page number. The spinner stops and load-more stays
            // enabled for a retry. A null message shows a generic error.
            this.fail = {
                if (!isRefresh) page--
                activity?.let {
                    if (!it.isFinishing) {
                        customer_message_srl?.isRefreshing = false
                        customer_message_rv?.hasNextPage(true)
                    }
                }
                showToast(it ?: "请求错误")
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The list reloads for this request code whatever the result code is.
        if (requestCode == 101) {
            requestCustomerConsultList(true)
        }
    }
}
