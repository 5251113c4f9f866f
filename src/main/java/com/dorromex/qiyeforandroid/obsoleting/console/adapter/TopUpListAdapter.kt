/*
 * Shows PaymentHistoryBean records as rows from item_payment_history. It is a one-way text mapping
 * with no click handling.
 */
package com.dorromex.qiyeforandroid.obsoleting.console.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.TimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.PaymentHistoryBean

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_payment_history.*

class TopUpListAdapter(
    val data: List<PaymentHistoryBean>
) : RecyclerView.Adapter<TopUpListAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder = Holder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_payment_history, parent, false
        )
    )

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = data[position]
        holder.service_name_tv.text = bean.orderDetail
        // Only "ALIPAY" maps to the Alipay label; any other payType value falls through to the
        // WeChat label.
        holder.payment_mode_tv.text = when (bean.payType) {
            "ALIPAY" -> holder.payment_mode_tv.context.getString(R.string.alipay)
            else -> holder.payment_mode_tv.context.getString(R.string.wechat)
        }
        // The price is shown with plain toString, so there is no currency symbol or decimal
        // formatting.
        holder.money_tv.text = bean.orderPrice.toString()
        holder.order_num.text = bean.businessOrderNo
        // paySuccessDate goes straight to the formatter, with no null check like the one
        // ServiceListAdapter applies to its dates.
        holder.payment_time_tv.text = TimeUtil.longTimeToStringTime(bean.paySuccessDate)
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer
}
