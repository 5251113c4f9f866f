/*
 * Turns a list of customer messages into RecyclerView rows inflated from item_customer, showing
 * the name, a processing-state label, the content and a formatted time. Holder implements
 * LayoutContainer, so the synthetic view references used while binding resolve against each row's
 * own view. Each bind wires two actions: the dial button opens the phone dialer with the message's
 * number, and a tap on the row hands the message to the caller's onClick lambda.
 */
package com.dorromex.qiyeforandroid.message.adapter

import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallero.tiancheng_utils.utils.AmityTimeUtil
import com.dorromex.qiyeforandroid.R
import com.dorromex.qiyeforandroid.main.modle.CustomerMessage

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_customer.*

class CustomerMessageAdapter(val data: List<CustomerMessage>, val onClick: (msg: CustomerMessage) -> Unit) : RecyclerView.Adapter<CustomerMessageAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_customer, parent, false))
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val message = data[position]
        holder.name_tv.text = message.name
        // Only dealFlag values 0 and 1 set the label; any other value leaves state_tv as it was,
        // so a recycled row would keep the text and color of the message it showed before.
        when (message.dealFlag) {
            0 -> {
                holder.state_tv.text = holder.state_tv.context.getString(R.string.unprocessed)
                holder.state_tv.setTextColor(ContextCompat.getColor(holder.state_tv.context, R.color.red))
            }
            1 -> {
                holder.state_tv.text = holder.state_tv.context.getString(R.string.processed)
                holder.state_tv.setTextColor(ContextCompat.getColor(holder.state_tv.context, R.color.text_light_gray))
            }
        }
        holder.content_tv.text = message.content
        holder.time_tv.text = AmityTimeUtil.getChatTime(true, message.createDate)
        holder.dialing_bt.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${message.phone}"))
            // Starting an activity from a context that is not an Activity requires a new task, so
            // this flag lets the dialer open whatever context the button holds.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            holder.dialing_bt.context.startActivity(intent)
        }
        holder.itemView.setOnClickListener { onClick(message) }
    }


    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer

}
